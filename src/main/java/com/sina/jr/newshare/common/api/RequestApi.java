/*
 * Wraps each backend endpoint the app calls in one static method that builds the URL, signs it and
 * turns the JSON reply into a typed callback. Each method starts from UrlConfig.getBaseUrl() plus
 * an endpoint path, lets RequestParams add a timestamp, and appends any query parameters. Every
 * method except getAppVersion then hands the finished query string to RequestParams.addSignature,
 * which writes into the Headers created for that call. Some methods send all their inputs in the
 * query through getWithHeaders; the others post a form body through request. Each reply is parsed
 * by fastjson into a DataWrapper: a code of "0" goes to onSuccess, while any other code, or a
 * transport failure, goes to onError.
 */
package com.sina.jr.newshare.common.api;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sina.jr.newshare.common.callback.BaseResponseHandler;
import com.sina.jr.newshare.common.model.MActiveModel;
import com.sina.jr.newshare.common.model.MContactModel;
import com.sina.jr.newshare.common.model.MDeviceModel;
import com.sina.jr.newshare.common.model.MImageUploadResultModel;
import com.sina.jr.newshare.common.model.MOrderDetailModel;
import com.sina.jr.newshare.common.model.MOrderListModel;
import com.sina.jr.newshare.common.model.MOrderResultModel;
import com.sina.jr.newshare.common.model.MPayMethodModel;
import com.sina.jr.newshare.common.model.MQRCodeModel;
import com.sina.jr.newshare.common.model.MRefundDetailModel;
import com.sina.jr.newshare.common.model.MShowOrderDetailModel;
import com.sina.jr.newshare.lib.request.PackageMarker;
import com.sina.jr.newshare.lib.request.RequestParams;
import com.sina.jr.newshare.lib.config.UrlConfig;
import com.sina.jr.newshare.lib.model.upgrade.MAppUpgradeModel;
import com.sina.jr.newshare.lib.model.user.MUserIdModel;
import com.sina.jr.newshare.lib.model.user.MUserInfoModel;
import com.sina.jr.newshare.lib.model.user.MUserTokenModel;
import com.sina.jr.newshare.lib.network.jr.DataWrapper;
import com.sina.jr.newshare.lib.network.jr.Headers;
import com.sina.jr.newshare.lib.network.jr.NetworkManager;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;

import java.util.List;

/**
 * 请求接口类，用于向后台请求数据的封装
 */
public class RequestApi extends PackageMarker {


    /**
     * 获取活动列表
     *
     * @param context
     * @param tag
     * @param callback
     */
    public static void getActives(Context context, String tag, final TypedCallback<MActiveModel> callback) {
        // The path has no leading slash and is joined by plain string concatenation, so the base
        // URL must end with "/"; a base of B gives B + "appapi/lists/actives".
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/lists/actives").buildUpon();
        // addTimestamp returns the builder to keep using, so its result is reassigned. The
        // timestamp enters the query before build(), which makes it part of the string later given
        // to addSignature.
        builder = RequestParams.addTimestamp(context, builder);

        // createHeaders is called once per request, and the signature below is written into this
        // object. The same object must then be handed to the request factory.
        final Headers requestHeaders = RequestParams.createHeaders(context);
        // Any query parameter has to be appended before this build(). A parameter added afterwards
        // would still be sent by builder.toString(), but it would be absent from queryStr and
        // therefore from the signed input.
        Uri uri = builder.build();
        // getQuery returns the decoded query, in the order the parameters were appended. For
        // example, a value "a b" is signed as a b here, while the URL that is sent carries a%20b.
        String queryStr = uri.getQuery();
        // The signature goes into requestHeaders. Those same headers must then be passed to
        // getWithHeaders or request, or the request carries no signature.
        RequestParams.addSignature(requestHeaders, queryStr);

        // builder.toString() builds the URI again from the same builder, so the address that is
        // sent matches the query just signed. getWithHeaders attaches the signed requestHeaders to
        // this call.
        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // The anonymous TypeReference subclass keeps the generic argument at
                        // runtime. This lets fastjson fill data as an MActiveModel instead of a
                        // generic JSON object.
                        DataWrapper<MActiveModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MActiveModel>>() {
                        });
                        // Success is only the exact string "0". A reply with no code field leaves
                        // code null, and equals then returns false, so the error branch runs.
                        if ("0".equals(dataWrapper.code)) {
                            // Only the payload is handed on. On success, code and msg are not
                            // passed to the caller.
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            // The error branch needs code to be a decimal integer string. For
                            // example, code "401" with msg "expired" becomes onError(401,
                            // "expired").
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // Network-level failures reach the same onError as server rejections. Here
                        // errCode comes from the network layer rather than from a parsed reply.
                        callback.onError(errCode, errMsg);
                    }
                });
    }

    /**
     * 获取合约列表
     *
     * @param context
     * @param tag
     * @param activeId 活动ID
     * @param callback
     */
    public static void getContracts(Context context, String tag, String activeId, final TypedCallback<MContactModel> callback) {
        // This method follows the same GET flow as getActives. Only the endpoint path, the
        // activeid parameter and the MContactModel reply type differ.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/lists/contracts").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        // activeid goes after the timestamp and before build(), so it is inside the signed query.
        // With activeId "12", the query ends in activeid=12.
        RequestParams.appendQueryParam(builder, "activeid", activeId);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // Because the TypeReference names MContactModel, data is mapped to that
                        // class; a reply with no data field gives null to onSuccess.
                        DataWrapper<MContactModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MContactModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 发送验证码
     *
     * @param context
     * @param tag
     * @param telphone 手机号
     * @param userType 用户角色
     * @param callback
     */
    public static void sendVerifyCode(Context context, String tag, String telphone, String userType, final TypedCallback<String> callback) {
        // Unlike verifyCode, this endpoint carries only the timestamp in its query. The phone
        // number and user type travel in the form body instead.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/login/sendcode").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        // Since only the timestamp is in queryStr, the signature input here holds no phone number
        // or user type.
        RequestParams.addSignature(requestHeaders, queryStr);

        // Body fields go through the network RequestParams, not the URI builder, so adding them
        // after signing does not change the signed query.
        com.sina.jr.newshare.lib.network.jr.RequestParams.Builder paramsBuilder =
                new com.sina.jr.newshare.lib.network.jr.RequestParams.Builder();
        // The body builder's class shares the simple name RequestParams with the imported helper,
        // so it is written out with its full package name. putParam stores each value under the
        // given key.
        RequestParams.putParam(paramsBuilder, "telphone", telphone);
        RequestParams.putParam(paramsBuilder, "usertype", userType);

        // request is used instead of getWithHeaders so that the built body is sent along with the
        // signed headers. The trailing 0 matches the other form posts in this class.
        NetworkManager.getInstance().createRequestFactory().
                request(requestHeaders, paramsBuilder.build(), 0).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // data is declared as String, so onSuccess receives text rather than a
                        // model object.
                        DataWrapper<String> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<String>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 验证码登录
     *
     * @param context
     * @param tag
     * @param telphone     手机号
     * @param identifyNum  验证码
     * @param userType     用户角色
     * @param callback
     */
    public static void verifyCode(Context context, String tag, String telphone, String identifyNum, String userType, final TypedCallback<MUserTokenModel> callback) {
        // All inputs of this login call go in the query: the timestamp, then telphone, identifynum
        // and usertype.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/login/verifycode").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        // The phone number, SMS code and user type are therefore part of the signed string.
        // Compare sendVerifyCode, which posts its fields in the body.
        RequestParams.appendQueryParam(builder, "telphone", telphone);
        RequestParams.appendQueryParam(builder, "identifynum", identifyNum);
        RequestParams.appendQueryParam(builder, "usertype", userType);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        // This login step is a signed GET with nothing in a body, so every value the server needs
        // is in the URL built above.
        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // On success the caller gets an MUserTokenModel. This method only passes
                        // it on and stores nothing itself.
                        DataWrapper<MUserTokenModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MUserTokenModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }

    /**
     * 获取订单列表
     *
     * @param context
     * @param tag
     * @param mid      员工标识
     * @param telphone 手机号
     * @param cTime    创建时间
     * @param page     页码
     * @param pageSize 每页大小
     * @param callback
     */
    public static void getOrderList(Context context, String tag, String mid, String telphone, String cTime, String page, String pageSize,
                                    final TypedCallback<MOrderListModel> callback) {
        // The order list is fetched with a signed GET, and every filter goes in the query.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/list").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        // The five filters are appended in a fixed order: mid, telphone, c_time, page, page_size.
        // Reordering these calls changes queryStr and so changes what addSignature receives.
        RequestParams.appendQueryParam(builder, "mid", mid);
        RequestParams.appendQueryParam(builder, "telphone", telphone);
        RequestParams.appendQueryParam(builder, "c_time", cTime);
        // page and pageSize are Strings and are sent as given, with no range check. For example,
        // "2" and "20" append page=2&page_size=20.
        RequestParams.appendQueryParam(builder, "page", page);
        RequestParams.appendQueryParam(builder, "page_size", pageSize);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // The reply's data is read as an MOrderListModel. Any paging details must
                        // come from that model, since this method adds none.
                        DataWrapper<MOrderListModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MOrderListModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 自助申请
     *
     * @param context
     * @param tag
     * @param orderNum      订单号
     * @param name          用户姓名
     * @param cardNum       身份证号码
     * @param telphone      联系方式
     * @param idCardMain    正面
     * @param idCardNegative 反面
     * @param idCardHand    手持
     * @param imei          关联IMEI
     * @param identifyNum   短信验证码
     * @param callback
     */
    public static void addCustomOrder(Context context, String tag, String orderNum, String name, String cardNum, String telphone,
                                      String idCardMain, String idCardNegative, String idCardHand, String imei,
                                      String identifyNum, final TypedCallback<MOrderResultModel> callback) {
        // The query holds only the timestamp. The nine applicant fields below go in the body, so
        // none of them are passed to addSignature.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/addCustom").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        com.sina.jr.newshare.lib.network.jr.RequestParams.Builder paramsBuilder =
                new com.sina.jr.newshare.lib.network.jr.RequestParams.Builder();
        // Body fields are added in a fixed sequence under snake_case keys. Each key here is the
        // literal name the server receives, such as order_num for orderNum.
        RequestParams.putParam(paramsBuilder, "order_num", orderNum);
        RequestParams.putParam(paramsBuilder, "name", name);
        RequestParams.putParam(paramsBuilder, "card_num", cardNum);
        RequestParams.putParam(paramsBuilder, "telphone", telphone);
        // The three identity images are passed as String values in the body. uploadImage, by
        // contrast, puts a file path under "file" and calls request with 2.
        RequestParams.putParam(paramsBuilder, "idcard_main", idCardMain);
        RequestParams.putParam(paramsBuilder, "idcard_negative", idCardNegative);
        RequestParams.putParam(paramsBuilder, "idcard_hand", idCardHand);
        RequestParams.putParam(paramsBuilder, "imei", imei);
        // The SMS code travels with the form here, while verifyCode puts identifynum in the signed
        // query.
        RequestParams.putParam(paramsBuilder, "identifynum", identifyNum);

        // This is a form post with mode 0 and the headers signed above.
        NetworkManager.getInstance().createRequestFactory().
                request(requestHeaders, paramsBuilder.build(), 0).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // A "0" code yields an MOrderResultModel for the caller.
                        DataWrapper<MOrderResultModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MOrderResultModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 新增订单
     *
     * @param context
     * @param tag
     * @param mid          员工标识
     * @param merchantId   商户号
     * @param productName  产品名称
     * @param price        价格
     * @param channel      支付渠道
     * @param aliStages    支付宝分期
     * @param activity     活动
     * @param contract     合约ID
     * @param device       设备
     * @param deviceName   设备名称
     * @param telphone     手机号
     * @param identifyNum  短信验证码
     * @param callback
     */
    public static void addOrder(Context context, String tag, String mid, String merchantId, String productName, String price,
                                String channel, String aliStages, String activity, String contract, String device, String deviceName,
                                String telphone, String identifyNum, final TypedCallback<String> callback) {
        // New orders are posted as a form with only the timestamp in the query, so the signature
        // covers none of the twelve order fields.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/addOrder").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        com.sina.jr.newshare.lib.network.jr.RequestParams.Builder paramsBuilder =
                new com.sina.jr.newshare.lib.network.jr.RequestParams.Builder();
        // Values such as price are Strings and are sent exactly as the caller formats them;
        // "199.00" stays "199.00" and is not parsed here.
        RequestParams.putParam(paramsBuilder, "mid", mid);
        RequestParams.putParam(paramsBuilder, "merchant_id", merchantId);
        RequestParams.putParam(paramsBuilder, "product_name", productName);
        RequestParams.putParam(paramsBuilder, "price", price);
        RequestParams.putParam(paramsBuilder, "channel", channel);
        RequestParams.putParam(paramsBuilder, "ali_stages", aliStages);
        RequestParams.putParam(paramsBuilder, "activity", activity);
        RequestParams.putParam(paramsBuilder, "contract", contract);
        RequestParams.putParam(paramsBuilder, "device", device);
        RequestParams.putParam(paramsBuilder, "device_name", deviceName);
        RequestParams.putParam(paramsBuilder, "telphone", telphone);
        // identifynum is sent last, in the same body as the order data, not as a separate
        // verification request.
        RequestParams.putParam(paramsBuilder, "identifynum", identifyNum);

        NetworkManager.getInstance().createRequestFactory().
                request(requestHeaders, paramsBuilder.build(), 0).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // data is typed as String, the same as in sendVerifyCode, so the caller
                        // receives raw text instead of an order model.
                        DataWrapper<String> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<String>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 上传图片
     *
     * @param context
     * @param tag
     * @param filePath     文件路径
     * @param isIdentity   是否为身份证图片
     * @param callback
     */
    public static void uploadImage(Context context, String tag, String filePath, boolean isIdentity, final TypedCallback<MImageUploadResultModel> callback) {
        // The upload endpoint is signed in the same way as the other calls, with only the
        // timestamp in the query.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/common/upload").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        com.sina.jr.newshare.lib.network.jr.RequestParams.Builder paramsBuilder =
                new com.sina.jr.newshare.lib.network.jr.RequestParams.Builder();
        // Only the path string is stored under "file"; this method never opens or reads the file
        // itself.
        RequestParams.putParam(paramsBuilder, "file", filePath);
        // identityType is sent as "1" only when isIdentity is true. Otherwise the key is left out
        // entirely rather than sent with another value.
        if (isIdentity) {
            RequestParams.putParam(paramsBuilder, "identityType", "1");
        }

        // This request is called with 2 as its third argument, while every other form post in this
        // class passes 0. Keep that value when copying this call.
        NetworkManager.getInstance().createRequestFactory().
                request(requestHeaders, paramsBuilder.build(), 2).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // On success, data is read as an MImageUploadResultModel.
                        DataWrapper<MImageUploadResultModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MImageUploadResultModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 获取支付方式列表
     *
     * @param context
     * @param tag
     * @param callback
     */
    public static void getPayMethods(Context context, String tag, final TypedCallback<List<MPayMethodModel>> callback) {
        // There are no query parameters beyond the timestamp, and no body, so the signed string is
        // just the timestamp part.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/payMethod").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // data is a JSON array here, so the TypeReference names
                        // List<MPayMethodModel>. An empty array gives onSuccess an empty list, and
                        // a missing data field gives null.
                        DataWrapper<List<MPayMethodModel>> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<List<MPayMethodModel>>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 获取设备列表
     *
     * @param context
     * @param tag
     * @param activeId 活动ID
     * @param callback
     */
    public static void getDevices(Context context, String tag, String activeId, final TypedCallback<MDeviceModel> callback) {
        // This uses the same query shape as getContracts, timestamp then activeid, but a different
        // endpoint and an MDeviceModel reply.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/lists/devices").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        // activeId enters the signed query under the key activeid; with "7", the query ends in
        // activeid=7.
        RequestParams.appendQueryParam(builder, "activeid", activeId);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        DataWrapper<MDeviceModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MDeviceModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 验证登录态
     *
     * @param context
     * @param tag
     * @param telphone 手机号
     * @param userType 用户角色
     * @param callback
     */
    public static void checkToken(Context context, String tag, String telphone, String userType, final TypedCallback<MUserIdModel> callback) {
        // The token check is a signed GET using the keys telphone and usertype, appended after the
        // timestamp in the same order verifyCode uses.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/common/checktoken").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        RequestParams.appendQueryParam(builder, "telphone", telphone);
        RequestParams.appendQueryParam(builder, "usertype", userType);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        // Whatever token the server checks is not added here. This method supplies only the
        // timestamp, telphone, usertype and the signature headers.
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // A "0" code yields an MUserIdModel. Any other code goes to onError after
                        // being parsed as an int.
                        DataWrapper<MUserIdModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MUserIdModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 补充图片
     *
     * @param context
     * @param tag
     * @param orderNum       订单号
     * @param complementImg  补充的图片地址
     * @param ngcrm          ngcrm
     * @param callback
     */
    public static void completeOrder(Context context, String tag, String orderNum, String complementImg, String ngcrm,
                                     final TypedCallback<DataWrapper> callback) {
        // The order number, image address and ngcrm value are posted in the body, with only the
        // timestamp in the signed query.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/complement").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        com.sina.jr.newshare.lib.network.jr.RequestParams.Builder paramsBuilder =
                new com.sina.jr.newshare.lib.network.jr.RequestParams.Builder();
        RequestParams.putParam(paramsBuilder, "order_num", orderNum);
        RequestParams.putParam(paramsBuilder, "complement_img", complementImg);
        // ngcrm is passed through under its own name, unchanged.
        RequestParams.putParam(paramsBuilder, "ngcrm", ngcrm);

        NetworkManager.getInstance().createRequestFactory().
                request(requestHeaders, paramsBuilder.build(), 0).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // The raw TypeReference gives DataWrapper no type argument, so data is not
                        // mapped to any model class.
                        DataWrapper dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper>() {});
                        if ("0".equals(dataWrapper.code)) {
                            // The whole wrapper is passed on, not dataWrapper.data, so after
                            // success the caller can still read code and msg.
                            callback.onSuccess(dataWrapper);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 获取最新版本信息
     *
     * @param context
     * @param tag
     * @param callback
     */
    public static void getAppVersion(Context context, String tag, final TypedCallback<MAppUpgradeModel> callback) {
        // This is the only method here that is not signed.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/common/versionlastone").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        // platform_type is fixed at "2" for every call. It is the only query parameter besides the
        // timestamp.
        RequestParams.appendQueryParam(builder, "platform_type", "2");

        // No Headers are created and addSignature is never called. get() sends just the URL with
        // the timestamp and platform_type.
        NetworkManager.getInstance().createRequestFactory().
                get().create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is still unwrapped in the usual way: "0" gives an
                        // MAppUpgradeModel, and any other code is parsed into onError.
                        DataWrapper<MAppUpgradeModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MAppUpgradeModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 获取支付二维码
     *
     * @param context
     * @param tag
     * @param orderNum  订单号
     * @param callback
     */
    public static void getQRCode(Context context, String tag, String orderNum, final TypedCallback<MQRCodeModel> callback) {
        // The QR code call posts a form, with only the timestamp in the query.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/pay/qrCode").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        com.sina.jr.newshare.lib.network.jr.RequestParams.Builder paramsBuilder =
                new com.sina.jr.newshare.lib.network.jr.RequestParams.Builder();
        // order_num goes in the body, not the query. getOrderDetail, by contrast, puts order_num
        // in the signed query.
        RequestParams.putParam(paramsBuilder, "order_num", orderNum);

        NetworkManager.getInstance().createRequestFactory().
                request(requestHeaders, paramsBuilder.build(), 0).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // On success, data is read as an MQRCodeModel.
                        DataWrapper<MQRCodeModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MQRCodeModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 获取用户信息
     *
     * @param context
     * @param tag
     * @param id       员工ID
     * @param callback
     */
    public static void getEmployeeInfo(Context context, String tag, String id, final TypedCallback<MUserInfoModel> callback) {
        // Employee details are fetched with a signed GET.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/employee/info").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        // The employee identifier is sent under the bare key "id", after the timestamp, so it is
        // part of the signed string.
        RequestParams.appendQueryParam(builder, "id", id);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is read as MUserInfoModel and handed directly to onSuccess.
                        DataWrapper<MUserInfoModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MUserInfoModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 获取订单详情
     *
     * @param context
     * @param tag
     * @param orderNum 订单号
     * @param callback
     */
    public static void getOrderDetail(Context context, String tag, String orderNum, final TypedCallback<MOrderDetailModel> callback) {
        // The order detail endpoint takes its order number in the query rather than in a body.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/info").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        // With orderNum "A100", the query ends in order_num=A100, and that text is signed.
        RequestParams.appendQueryParam(builder, "order_num", orderNum);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // A "0" code yields an MOrderDetailModel for the caller.
                        DataWrapper<MOrderDetailModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MOrderDetailModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 获取晒单信息
     *
     * @param context
     * @param tag
     * @param orderNum 订单号
     * @param callback
     */
    public static void getShareOrder(Context context, String tag, String orderNum, final TypedCallback<MShowOrderDetailModel> callback) {
        // This uses the same query as getOrderDetail, order_num after the timestamp, against the
        // share endpoint.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/share").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        RequestParams.appendQueryParam(builder, "order_num", orderNum);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // On success, data is read as an MShowOrderDetailModel.
                        DataWrapper<MShowOrderDetailModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MShowOrderDetailModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 取消订单
     *
     * @param context
     * @param tag
     * @param orderNum 订单号
     * @param callback
     */
    public static void cancelOrder(Context context, String tag, String orderNum, final TypedCallback<DataWrapper> callback) {
        // Cancelling posts order_num in the body with mode 0, like getQRCode.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/cancel").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        com.sina.jr.newshare.lib.network.jr.RequestParams.Builder paramsBuilder =
                new com.sina.jr.newshare.lib.network.jr.RequestParams.Builder();
        // Because order_num is in the body, it is not part of the string given to addSignature.
        RequestParams.putParam(paramsBuilder, "order_num", orderNum);

        NetworkManager.getInstance().createRequestFactory().
                request(requestHeaders, paramsBuilder.build(), 0).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // As in completeOrder, the raw DataWrapper is parsed without a type
                        // argument, and data is left unmapped.
                        DataWrapper dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper>() {});
                        if ("0".equals(dataWrapper.code)) {
                            // The caller receives the whole wrapper on success, so msg is still
                            // available after a successful cancel.
                            callback.onSuccess(dataWrapper);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }


    /**
     * 获取退款信息
     *
     * @param context
     * @param tag
     * @param orderNum 订单号
     * @param callback
     */
    public static void getRefundDetail(Context context, String tag, String orderNum, final TypedCallback<MRefundDetailModel> callback) {
        // Refund details are fetched with a signed GET keyed by the order number.
        Uri.Builder builder = Uri.parse(UrlConfig.getBaseUrl() + "appapi/order/refundinfo").buildUpon();
        builder = RequestParams.addTimestamp(context, builder);
        // order_num is appended before build(), so it is both sent in the URL and included in the
        // signed query.
        RequestParams.appendQueryParam(builder, "order_num", orderNum);

        final Headers requestHeaders = RequestParams.createHeaders(context);
        Uri uri = builder.build();
        String queryStr = uri.getQuery();
        RequestParams.addSignature(requestHeaders, queryStr);

        NetworkManager.getInstance().createRequestFactory().
                getWithHeaders(requestHeaders).create(builder.toString()).execute(tag, new BaseResponseHandler() {
                    @Override
                    public void onResponse(String response) {
                        // On success, data is read as an MRefundDetailModel. Failures take the
                        // same two onError paths as every other method in this class.
                        DataWrapper<MRefundDetailModel> dataWrapper = JSON.parseObject(response, new TypeReference<DataWrapper<MRefundDetailModel>>() {
                        });
                        if ("0".equals(dataWrapper.code)) {
                            callback.onSuccess(dataWrapper.data);
                        } else {
                            callback.onError(Integer.parseInt(dataWrapper.code), dataWrapper.msg);
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        callback.onError(errCode, errMsg);
                    }
                });
    }
}
