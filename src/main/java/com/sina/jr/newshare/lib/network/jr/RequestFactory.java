/*
 * Starts HttpRequest builders that already carry the manager's Context and a method code. The
 * caller finishes each one with create(url) and then execute. The constructor is package-private,
 * so NetworkManager creates these.
 */
package com.sina.jr.newshare.lib.network.jr;

import android.content.Context;

public class RequestFactory {

    private final Context context;

    RequestFactory(Context context) {
        this.context = context;
    }

    /**
     * get 请求
     *
     * @return
     */
    public HttpRequest.RequestStep get() {
        // Method 0 is GET in HttpExecutor, with no headers and no body.
        return new HttpRequest.Builder()
                .setContext(this.context)
                .setMethod(0);
    }

    /**
     * 有header的get
     *
     * @param headers
     * @return
     */
    public HttpRequest.RequestStep getWithHeaders(Headers headers) {
        // The header map is stored as the request's params, which HttpExecutor sends as headers.
        // headers must be non-null because getHeaders is called on it.
        return new HttpRequest.Builder()
                .setContext(this.context)
                .setMethod(0)
                .setParams(headers.getHeaders());
    }

    /**
     * 发起post请求
     *
     * @param headers
     * @param params
     * @return
     */
    public HttpRequest.RequestStep request(Headers headers, RequestParams params, int bodyType) {
        // Method 1 is POST. bodyType 2 gives multipart, 1 gives JSON, and any other value gives a
        // URL-encoded form.
        return new HttpRequest.Builder()
                .setContext(this.context)
                .setMethod(1)
                .setParams(headers.getHeaders())
                .setBodyParams(params.getParams())
                .setBodyType(bodyType);
    }

}
