/*
 * Holds one OkHttpClient for the process and builds it lazily on the first getClient call. That
 * timeout is used for connect, read and write, and a logging interceptor is added. HttpExecutor
 * and FileDownloader both take their client from here.
 */
package com.sina.jr.newshare.lib.network.okhttp;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Http the client provider.
 */
public class HttpClientProvider {

    private static OkHttpClient client = null;

    /**
     * Later calls return the cached client whatever timeout they pass. For example, a first call
     * with 20000 fixes all three timeouts at 20000 ms.
     */
    public synchronized static OkHttpClient getClient(long timeout) {
        if (client == null) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(createLogger());
            loggingInterceptor.setLevel(logLevel());
            // 使用系统默认的证书校验和主机名校验
            client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .addInterceptor(loggingInterceptor)
                    .build();
        }
        return client;
    }

    private static HttpLoggingInterceptor.Logger createLogger() {
        return new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Writes each line to Logcat under the tag HttpLog.
                Log.d("HttpLog", message);
            }
        };
    }

    private static HttpLoggingInterceptor.Level logLevel() {
        // With level NONE the interceptor logs nothing, so createLogger's output never appears.
        return HttpLoggingInterceptor.Level.NONE;
    }
}
