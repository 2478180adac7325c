/*
 * Holds one static WeChat OpenSDK API object, created by registerApp and used to send requests and
 * check whether WeChat is installed. Also turns a bitmap into PNG thumbnail bytes. registerApp
 * must run before sendRequest, getApi users or isInstalled, since those read the field.
 */
package com.sina.jr.newshare.lib.wechat;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatHelper {

    /**
     * Null until registerApp runs, and replaced on every later call.
     */
    private static IWXAPI api;

    public static IWXAPI getApi() {
        return api;
    }

    public static void registerApp(Context context) {

        // Passes the application context, so the API object does not keep an activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");

        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 发送微信请求
     */
    public static boolean sendRequest(SendMessageToWX.Req req) {

        return api.sendReq(req);
    }

    /**
     * 生成 90x90 的 PNG 缩略图数据
     */
    public static byte[] compressThumb(Bitmap bitmap) {

        // Stretches the bitmap to 90x90 regardless of its aspect ratio, with filtering on, then
        // encodes the scaled copy as PNG.
        return scaleAndCompress(bitmap, 90, 90);
    }

    private static byte[] scaleAndCompress(Bitmap bitmap, int targetWidth, int targetHeight) {

        byte[] bytes = null;

        if (bitmap != null && targetWidth > 0 && targetHeight > 0) {

            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);

            bytes = compressToPng(newBitmap, true);
        }

        return bytes;
    }

    private static byte[] compressToPng(Bitmap bitmap, boolean needRecycle) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // png 表示使用无损压缩，100 表示不压缩
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Recycling happens after compress, once the pixels are already written to the stream.
        if (needRecycle) {
            bitmap.recycle();
        }

        // The bytes are copied out before close; closing a ByteArrayOutputStream has no effect on
        // that copy.
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytes;
    }

    /**
     * 微信是否安装了
     */
    public static boolean isInstalled() {

        return api.isWXAppInstalled();
    }
}
