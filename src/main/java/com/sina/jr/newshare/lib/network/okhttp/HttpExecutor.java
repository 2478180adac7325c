/*
 * Turns a method code, body type, url and header and body maps into an OkHttp Request, then
 * enqueues it on the shared client from HttpClientProvider. The outcome reaches a StringCallback
 * on the main looper. execute is the public entry point. buildRequest picks a builder by method
 * code, and the body-carrying builders call buildBody. OkHttp's background callback then routes
 * the result through notifySuccess or notifyError, which post Runnables to the handler. One
 * instance, created on the first getInstance call, keeps the application context and that handler.
 */
package com.sina.jr.newshare.lib.network.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sina.jr.newshare.lib.network.jr.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Http the executor.
 */
public class HttpExecutor {

    /**
     * Bound to the main looper of the context given at creation. notifySuccess and notifyError
     * post every StringCallback call through it, so callers get results on the main thread.
     */
    private Handler handler;

    private Context context;

    /**
     * Created lazily inside the class-locked getInstance.
     */
    private static HttpExecutor instance;

    private HttpExecutor(Context applicationContext) {
        // Stores getApplicationContext() rather than the given context, while the handler takes
        // the given context's main looper.
        this.context = applicationContext.getApplicationContext();
        this.handler = new Handler(applicationContext.getMainLooper());
    }

    /**
     * Only the first call's context is used; later arguments are ignored. A null context on the
     * first call throws from the constructor.
     */
    public synchronized static HttpExecutor getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new HttpExecutor(applicationContext);
        }
        return instance;
    }

    /**
     * 解析文件类型.
     *
     * @param fName
     * @return
     */
    private String getContentType(String fName) {
        // The MIME type is looked up by file-name extension in the JDK FileNameMap.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();

        String contentType = fileNameMap.getContentTypeFor(fName);

        // Names the map does not know fall back to application/octet-stream.
        return contentType == null ? "application/octet-stream" : contentType;
    }

    /**
     * bodyType picks the encoding: 2 gives a multipart form, 1 gives the JSON text of the whole
     * map as application/json, and any other value gives a URL-encoded form. For example, bodyType
     * 5 falls to the plain form branch. The JSON branch uses FormBody.create, which is
     * RequestBody's inherited static create, so the result is not form-encoded.
     */
    private RequestBody buildBody(HashMap<String, String> paramsMap, int bodyType) {
        RequestBody requestBody;
        if (bodyType == 2) {
            //multipart表单方式.
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // At least one part must be added here, because OkHttp's MultipartBody build() rejects
            // a body with no parts.
            if (paramsMap != null && paramsMap.size() > 0) {
                for (String key : paramsMap.keySet()) {
                    // Entries whose value is null are skipped, in this branch and in the plain
                    // form branch.
                    if (paramsMap.get(key) == null) {
                        continue;
                    }
                    // The key "file" is special: its value is read as a local path and the file's
                    // contents are uploaded. For example, the value /sdcard/a.jpg sends part
                    // "file" with filename a.jpg and a type looked up from that name. A map can
                    // hold only one such entry.
                    if ("file".equals(key)) {
                        //这个参数是文件.
                        File file = new File(paramsMap.get(key));//文件路径
                        builder.addFormDataPart("file", file.getName(),
                                RequestBody.create(MediaType
                                                .parse(getContentType(file
                                                        .getName())),
                                        file));
                        continue;
                    }
                    // Every other key becomes a plain text field.
                    builder.addFormDataPart(key, paramsMap.get(key));
                }
            }
            requestBody = builder.build();
        } else if (bodyType == 1) {

            //json
            requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(paramsMap));
        } else {
            //普通表单方式.
            FormBody.Builder builder = new FormBody.Builder();
            // FormBody URL-encodes each name and value. A null or empty map gives an empty form
            // body.
            if (paramsMap != null && paramsMap.size() > 0) {
                for (String key : paramsMap.keySet()) {
                    if (paramsMap.get(key) == null) {
                        continue;
                    }
                    builder.add(key, paramsMap.get(key));
                }
            }
            requestBody = builder.build();
        }
        return requestBody;
    }

    /**
     * 构造请求.
     *
     * @param tag
     * @param url
     * @param headerParams
     * @param bodyParams
     * @return
     */
    private Request buildRequest(String tag, int requestMethod, int bodyType, String url,
                                 HashMap<String, String> headerParams, HashMap<String, String> bodyParams) {
        // Stays null for a requestMethod outside 0 to 3, and buildRequest returns it as is.
        Request request = null;

        // Only the POST, PUT and DELETE builders receive bodyParams and bodyType.
        switch (requestMethod) {
            case 0:
                request = buildGetRequest(tag, url, headerParams);
                break;
            case 1:
                request = buildPostRequest(tag, url, headerParams, bodyParams, bodyType);
                break;
            case 2:
                request = buildPutRequest(tag, url, headerParams, bodyParams, bodyType);
                break;
            case 3:
                request = buildDeleteRequest(tag, url, headerParams, bodyParams, bodyType);
                break;
        }
        return request;
    }

    /**
     * builder request without body.
     *
     * @param tag
     * @param url
     * @param headerParams
     * @return
     */
    private Request buildGetRequest(String tag, String url, HashMap<String, String> headerParams) {
        // GET carries no body, so bodyParams are not used for method 0.
        Request.Builder builder = new Request.Builder().tag(tag).url(url).get();
        if (headerParams != null && headerParams.size() > 0) {
            // Every map entry becomes a request header; a null or empty map adds none.
            builder.headers(Headers.of(headerParams));
        }
        return builder.build();
    }

    /**
     * build request with body which method is post.
     *
     * @param tag
     * @param url
     * @param bodyParams
     * @return
     */
    private Request buildPostRequest(String tag, String url, HashMap<String, String> headerParams,
                                     HashMap<String, String> bodyParams, int bodyType) {
        // buildBody runs even when bodyParams is null or empty, so POST always sends a body of the
        // chosen type.
        Request.Builder builder = new Request.Builder()
                .tag(tag)
                .url(url)
                .post(buildBody(bodyParams, bodyType));
        if (headerParams != null && headerParams.size() > 0) {
            builder.headers(Headers.of(headerParams));
        }
        return builder.build();
    }

    /**
     * build request with body which method is put.
     *
     * @param tag
     * @param url
     * @param bodyParams
     * @return
     */
    private Request buildPutRequest(String tag, String url, HashMap<String, String> headerParams,
                                    HashMap<String, String> bodyParams, int bodyType) {
        // Same as the POST builder except for the HTTP method.
        Request.Builder builder = new Request.Builder()
                .tag(tag)
                .url(url)
                .put(buildBody(bodyParams, bodyType));
        if (headerParams != null && headerParams.size() > 0) {
            builder.headers(Headers.of(headerParams));
        }
        return builder.build();
    }

    /**
     * build request with body which method is delete.
     *
     * @param tag
     * @param url
     * @param bodyParams
     * @return
     */
    private Request buildDeleteRequest(String tag, String url, HashMap<String, String> headerParams,
                                       HashMap<String, String> bodyParams, int bodyType) {
        Request.Builder builder = new Request.Builder()
                .tag(tag)
                .url(url);

        // DELETE carries a body only when bodyParams has entries. Otherwise builder.delete() is
        // called with no arguments.
        if (bodyParams != null && !bodyParams.isEmpty()) {
            builder.delete(buildBody(bodyParams, bodyType));
        } else {
            builder.delete();
        }

        // Behaves like the size() > 0 check in the other builders.
        if (headerParams != null && !headerParams.isEmpty()) {
            builder.headers(Headers.of(headerParams));
        }
        return builder.build();
    }

    /**
     * 发送消息.
     */
    private void notifyError(final StringCallback listener, final int errorCode, final String errorMsg) {

        // The Runnable is posted as the Message's callback, so the handler runs it on the main
        // looper instead of passing it to handleMessage. listener must be non-null because run()
        // calls it directly.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onError(errorCode, errorMsg);
            }
        };
        Message msg = Message.obtain(handler, runnable);
        handler.sendMessage(msg);
    }

    private void notifySuccess(final StringCallback listener, final String result) {

        // Works like notifyError, but for the success path.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        };
        Message msg = Message.obtain(handler, runnable);
        handler.sendMessage(msg);
    }

    public void execute(final String tag, int requestMethod, int bodyType, String url,
                        HashMap<String, String> headerParams, HashMap<String, String> bodyParams, long connectOutTime, final StringCallback callback) {

        // connectOutTime only matters if this call creates the shared client; otherwise the first
        // client's timeouts apply.
        OkHttpClient okClient = HttpClientProvider.getClient(connectOutTime);
        Request request = this.buildRequest(tag, requestMethod, bodyType, url, headerParams, bodyParams);

        // enqueue runs the call on OkHttp's dispatcher threads, and onFailure and onResponse run
        // there too. That is why results go through the handler.
        okClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //对于取消请求,不需要去通知它的onError()
                String message = e.getMessage();
                // A cancelled call is recognised only by its message text. A message ending in
                // "closed" or equal to "Canceled" is dropped, and the callback hears nothing. Any
                // other IOException, including one with a null message, reports
                // NET_CONNECTION_ERROR with e.getMessage(), which may itself be null.
                if (message != null &&
                        (message.endsWith("closed") || message.equals("Canceled"))) {
                    return;
                }
                notifyError(callback,
                        JROkHttpErrorCode.NET_CONNECTION_ERROR.getCode(),
                        e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Success needs response.isSuccessful() to be true and a non-empty backResult. A
                // null response.body() or an empty result reports NET_CONNECTION_EMPTY instead.
                if (response.isSuccessful()) {
                    String backResult;
                    if (response.body() != null) {
                        // string() reads the whole body into memory and closes it, and OkHttp
                        // allows only one such read per response.
                        backResult = response.body().string();
                        if (!TextUtils.isEmpty(backResult)) {
                            notifySuccess(callback, backResult);
                        } else {
                            notifyError(callback,
                                    JROkHttpErrorCode.NET_CONNECTION_EMPTY.getCode(),
                                    JROkHttpErrorCode.NET_CONNECTION_EMPTY.getDescription());
                        }
                    } else {
                        notifyError(callback,
                                JROkHttpErrorCode.NET_CONNECTION_EMPTY.getCode(),
                                JROkHttpErrorCode.NET_CONNECTION_EMPTY.getDescription());
                    }
                } else {
                    // A non-success passes response.code() as the error code, not a
                    // JROkHttpErrorCode value. The message is empty when response.body() is null.
                    notifyError(callback,
                            response.code(),
                            response.body() == null ? "" : response.body().string());
                }
            }
        });
    }
}
