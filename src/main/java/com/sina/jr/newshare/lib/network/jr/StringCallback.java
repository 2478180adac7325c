package com.sina.jr.newshare.lib.network.jr;

/**
 * HttpExecutor posts both methods to the main looper.
 */
public interface StringCallback {
    /**
     * 回调成功
     * @param json
     */
    void onSuccess(String json);

    /**
     * 回调失败
     * @param error
     * @param errorMsg
     */
    void onError(int error, String errorMsg);
}
