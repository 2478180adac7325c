package com.sina.jr.newshare.lib.network.jr;

/**
 * Download callbacks. FileDownloader posts both of them to the main looper.
 */
public interface DownloadListener {

    /**
     * 进度回调
     * @param total
     * @param current
     * @param isDone
     */
    void onProgress(long total, long current, boolean isDone);

    /**
     * 错误回调
     * @param code
     * @param msg
     */
    void onError(int code, String msg);
}
