package com.sina.jr.newshare.lib.network.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sina.jr.newshare.lib.network.jr.DownloadListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    /**
     * Runs the listener on the handler's looper. isDone becomes true once progress reaches total.
     * For example, with total 2048, two 1024-byte reads give progress 2048 and isDone true.
     */
    private static void notifyProgress(final long total, final int progress, final DownloadListener listener, final Handler handler) {
        if (listener == null || handler == null) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onProgress(total, progress, progress >= total);
            }
        };

        handler.sendMessage(Message.obtain(handler, runnable));
    }

    /**
     * Runs asynchronously on OkHttp's thread and posts callbacks to the main looper. A failure
     * reports NET_CONNECTION_ERROR. When response.isSuccessful() is false, nothing is written and the
     * HTTP status is reported as the error code with an empty message.
     */
    public static void download(final Context context, String fileUrl,
                                String filePath, final DownloadListener listener) {
        // context must be non-null. SafeDownloader checks this before calling in.
        final Handler handler = new Handler(context.getMainLooper());

        OkHttpClient client = HttpClientProvider.getClient(20000L);
        Request request = new Request.Builder()
                .url(fileUrl)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    notifyError(JROkHttpErrorCode.NET_CONNECTION_ERROR.getCode(),
                            JROkHttpErrorCode.NET_CONNECTION_ERROR.getDescription(), listener, handler);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    writeResponse(response, filePath, listener, handler);
                } else {
                    // As in HttpExecutor, the HTTP status is the error code; the message is empty.
                    notifyError(response.code(), "", listener, handler);
                    response.close();
                }
            }
        });
    }

    /**
     * A null msg, listener or handler drops the error without any callback.
     */
    private static void notifyError(final int code, final String msg, final DownloadListener listener, final Handler handler) {
        if (msg == null || listener == null || handler == null) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onError(code, msg);
            }
        };
        handler.sendMessage(Message.obtain(handler, runnable));
    }

    /**
     * Creates the parent directory if it is missing. Then it copies the stream in 1024-byte chunks
     * over any older file and reports the running byte count after each chunk. A read or write
     * error reports NET_CONNECTION_ERROR and deletes the partial file.
     */
    private static void writeResponse(Response response, String filePath, final DownloadListener listener, final Handler handler) {
        int progress = 0;
        RandomAccessFile savedFile = null;
        BufferedInputStream is = null;
        InputStream in = null;
        File parentDir = new File(filePath).getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        long total = response.body().contentLength();
        in = response.body().byteStream();
        try {
            is = new BufferedInputStream(in);
            // Mode "rwd" makes each write of file content reach storage synchronously, which slows
            // the download per chunk.
            savedFile = new RandomAccessFile(new File(filePath), "rwd");
            savedFile.setLength(0);
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                savedFile.write(bytes, 0, len);
                progress += len;
                // 通知下载进度
                if (listener != null) {
                    FileDownloader.notifyProgress(total, progress, listener, handler);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(filePath).delete();
            notifyError(JROkHttpErrorCode.NET_CONNECTION_ERROR.getCode(),
                    JROkHttpErrorCode.NET_CONNECTION_ERROR.getDescription(), listener, handler);
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the rest.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (savedFile != null) {
                try {
                    savedFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
