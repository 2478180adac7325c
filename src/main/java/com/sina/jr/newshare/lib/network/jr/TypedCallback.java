package com.sina.jr.newshare.lib.network.jr;

/**
 * Typed counterpart of StringCallback, with the same code and message pair for errors.
 */
public interface TypedCallback<T> {
    /**
     * 回调成功
     * @param t
     */
    void onSuccess(T t);

    /**
     * 回调失败
     * @param error
     * @param errorMsg
     */
    void onError(int error, String errorMsg);
}
