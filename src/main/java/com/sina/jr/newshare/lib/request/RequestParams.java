/*
 * Helpers that assemble request parts: a timestamp query parameter, headers carrying the stored
 * user token, a signature header, indexed keys and an error message. Each put helper skips a null
 * target and an empty key or value, so missing data adds no empty entry.
 */
package com.sina.jr.newshare.lib.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.jr.newshare.lib.network.jr.Headers;
import com.sina.jr.newshare.lib.util.SignUtils;
import com.sina.jr.newshare.lib.util.UserSession;

public class RequestParams {

    /**
     * context is not read; the timestamp is the current epoch time in milliseconds.
     */
    public static Uri.Builder addTimestamp(Context context, Uri.Builder uriBuilder) {

        appendQueryParam(uriBuilder, "timestamp", String.valueOf(System.currentTimeMillis()));

        return uriBuilder;
    }

    public static Headers createHeaders(Context context) {

        Headers headers = new Headers.Builder().build();

        if (context != null) {
            // The token comes from UserSession. When no user is stored it is null, and putHeader
            // then adds nothing, leaving the headers empty.
            RequestParams.putHeader(headers, "X-USER-TOKEN", UserSession.getToken(context));
        }

        return headers;
    }

    public static Headers putHeader(Headers headers, String key, String value) {

        if (headers != null && headers.getHeaders() != null
                && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {

            headers.getHeaders().put(key, value);
        }

        return headers;
    }

    /**
     * withIndex(2, "file") returns "file(2)".
     */
    public static String withIndex(int index, String key) {

        return key + "(" + index + ")";
    }

    public static void appendQueryParam(Uri.Builder uriBuilder, String key, String value) {

        if (uriBuilder != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {

            uriBuilder.appendQueryParameter(key, value);
        }
    }

    /**
     * Takes the network layer's builder, which has the same simple name as this class, hence the
     * fully qualified type.
     */
    public static void putParam(com.sina.jr.newshare.lib.network.jr.RequestParams.Builder paramsBuilder,
                                String key, String value) {

        if (paramsBuilder != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {

            paramsBuilder.put(key, value);
        }
    }

    public static void addSignature(Headers headers, String timestampUrl) {

        if (headers != null) {
            // Signs the given string with SignUtils and stores the result under X-SIGNATURE in the
            // same headers object.
            String sign = SignUtils.sign(timestampUrl);
            putHeader(headers, "X-SIGNATURE", sign);
        }
    }

    /**
     * 错误提示：有服务端的文案就用它，否则给出带错误码的通用文案
     */
    public static String getErrorMessage(int code, String msg) {

        // getErrorMessage(500, "") returns 请求失败(500); a null msg and an empty msg both fall back
        // to this text.
        return TextUtils.isEmpty(msg) ? "请求失败(" + code + ")" : msg;
    }
}
