/*
 * Shares an image or a web page to WeChat chats or Moments from a bottom sheet. showShareImage
 * merges the given bitmaps into one image, stores it in a share model and shows the dialog. A tap
 * on a target checks that WeChat is installed, builds a request from the model and sends it
 * through WeChatHelper. Every button closes the dialog afterwards, including when WeChat is
 * missing and only a toast is shown.
 */
package com.sina.jr.newshare.lib.ui.view.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.jr.newshare.lib.R;
import com.sina.jr.newshare.lib.model.share.BaseShareModel;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.lib.util.BitmapUtils;
import com.sina.jr.newshare.lib.wechat.WeChatHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareDialog extends DialogFragment implements View.OnClickListener {

    private TextView friendView;
    private TextView momentsView;
    private TextView cancelView;
    private BaseShareModel shareModel;

    public static void showShareImage(AppCompatActivity activity, Bitmap[] bitmaps) {

        if (null != activity && null != bitmaps) {
            ShareDialog shareDialog = new ShareDialog();

            // The bitmaps are stacked top to bottom into one image, so several pieces are shared
            // as a single picture.
            Bitmap bitmap = BitmapUtils.mergeVertically(bitmaps);

            shareDialog.shareModel = new BaseShareModel(bitmap);
            shareDialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    private void bindViews(View rootView) {
        friendView = rootView.findViewById(R.id.tv_wechat_friend);
        momentsView = rootView.findViewById(R.id.tv_wechat_moments);
        cancelView = rootView.findViewById(R.id.tv_cancel);
    }

    private void configWindow() {
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            lp.windowAnimations = R.style.BottomDialogAnim;
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        momentsView.setOnClickListener(this);
    }


    /**
     * An image in the model takes priority. Without one, a web page is built when both title and
     * url are non-empty, with a thumbnail from R.drawable.ic_add. Otherwise the result is null.
     */
    private WXMediaMessage buildMessage() {
        WXMediaMessage msg = null;
        if (null != shareModel && null != shareModel.bitmap) {
            msg = new WXMediaMessage();
            msg.mediaObject = new WXImageObject(shareModel.bitmap);
            //设置预览图片
            msg.thumbData = WeChatHelper.compressThumb(shareModel.bitmap);
        } else if (null != shareModel && !TextUtils.isEmpty(shareModel.title) && !TextUtils.isEmpty(shareModel.url)) {
            msg = new WXMediaMessage();
            WXWebpageObject webpageObject = new WXWebpageObject(shareModel.url);
            msg.mediaObject = webpageObject;
            msg.title = shareModel.title;
            msg.description = shareModel.description;
            msg.thumbData = WeChatHelper.compressThumb(BitmapFactory.decodeResource(getResources(), R.drawable.ic_add));
        }
        return msg;
    }

    public String buildTransaction() {

        // Package name and current time in milliseconds joined by ":"; for example, package "a.b"
        // at 1234 ms gives "a.b:1234".
        return getContext().getPackageName() + ":" + System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {

        // The friend button passes 2 and Moments passes 1. shareToWeChat maps 1 to the timeline
        // scene and any other value to the chat scene.
        if (v == friendView) {
            shareToWeChat(2);
            dismiss();

        } else if (v == momentsView) {
            shareToWeChat(1);
            dismiss();

        } else if (v == cancelView) {

            dismiss();
        }
    }

    private void shareToWeChat(int type) {

        if (!WeChatHelper.isInstalled()) {
            // With WeChat absent only a toast is shown, and onClick still dismisses afterwards.
            ToastUtils.showToast(getContext(), getResources().getString(R.string.lib_str_wechat_not_fund));
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction();
            req.message = buildMessage();
            // Only type 1 selects Moments (timeline); every other value goes to a chat session.
            req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            WeChatHelper.sendRequest(req);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // requestFeature must precede the content view that DialogFragment sets after this
            // method returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return inflater.inflate(R.layout.jr_dialog_share, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window is configured before the views are bound, and bindListeners relies on the
        // views found by bindViews.
        configWindow();
        bindViews(view);
        bindListeners();
    }
}
