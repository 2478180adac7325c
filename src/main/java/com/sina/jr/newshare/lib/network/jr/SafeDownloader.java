/*
 * Checks the arguments before handing the download to FileDownloader.download, which runs
 * asynchronously and posts to the main looper.
 */
package com.sina.jr.newshare.lib.network.jr;

import android.content.Context;
import android.text.TextUtils;

import com.sina.jr.newshare.lib.network.okhttp.FileDownloader;

public class SafeDownloader {

    public static void download(final Context context, String url, String filePath, final DownloadListener listener) {
        // TextUtils.isEmpty treats null and "" alike. When this check fails, the method returns
        // without calling the listener.
        if (context == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }
        FileDownloader.download(context, url, filePath, listener);
    }
}
