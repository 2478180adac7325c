/*
 * Describes one HTTP call and runs it through HttpExecutor's singleton. RequestFactory starts a
 * Builder, sets the context, method, maps and body type, and returns it typed as RequestStep. The
 * caller can then only finish it with create(url), which stores the url and builds the
 * HttpRequest. execute passes every field on to HttpExecutor.
 */
package com.sina.jr.newshare.lib.network.jr;

import android.content.Context;

import com.sina.jr.newshare.lib.network.okhttp.HttpExecutor;

import java.util.HashMap;

public class HttpRequest {

    private final Context context;

    private final String url;

    /**
     * Decoded by HttpExecutor.buildRequest as 0 GET, 1 POST, 2 PUT, 3 DELETE. An unset builder
     * field leaves 0, which means GET.
     */
    private final int method;

    private final int bodyType;

    private final HashMap<String, String> bodyParams;

    /**
     * Sent as HTTP headers: execute passes this map in HttpExecutor's headerParams slot.
     */
    private final HashMap<String, String> params;

    public HttpRequest(Builder builder) {
        this.context = builder.context;
        this.url = builder.url;
        this.method = builder.method;
        this.bodyType = builder.bodyType;
        this.bodyParams = builder.bodyParams;
        this.params = builder.params;
    }

    public void execute(String tag, StringCallback callback) {
        // The fixed 20000 ms only shapes the shared OkHttp client if this call is the one that
        // creates it. The callback runs on the main looper.
        HttpExecutor.getInstance(context).execute(tag, this.method, this.bodyType, this.url, this.params, this.bodyParams, 20000L, callback);
    }

    public static class Builder implements RequestStep {
        private Context context;

        private String url;

        private int method;

        private int bodyType;

        private HashMap<String, String> bodyParams;

        private HashMap<String, String> params;

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setBodyType(int bodyType) {
            this.bodyType = bodyType;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setParams(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setBodyParams(HashMap<String, String> params) {
            this.bodyParams = params;
            return this;
        }

        /**
         * The only way out of RequestStep, so a url is always set last, just before the request is
         * built.
         */
        @Override
        public HttpRequest create(String url) {
            this.url = url;
            return new HttpRequest(this);
        }

    }

    public interface RequestStep {
        HttpRequest create(String url);
    }
}
