/*
 * Full-screen dialog that fetches a payment QR code for one order and shows it, with a second
 * panel holding a locally generated QR code. openPayDialog puts the order id in the arguments and
 * the callback in a field. onViewCreated then reads the id, sizes the window, binds views and
 * listeners, draws the local code and starts the request. Request results toggle a progress bar
 * against the code image, and on success they keep the model and load its image. Two buttons swap
 * the visible panel, and the finish button hands the dialog to the callback or dismisses it.
 */
package com.sina.jr.newshare.common.ui.pay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.model.MQRCodeModel;
import com.sina.jr.newshare.lib.image.ImageLoaderFacade;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.request.RequestParams;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.lib.util.DisplayUtils;
import com.sina.jr.newshare.lib.util.QrCodeGenerator;

/**
 * 通用扫码付款弹框
 */
public class PayQrCodeDialog extends DialogFragment {

    private ImageView closeButton;
    private ImageView qrCodeImage;
    private ProgressBar progressBar;
    private TextView finishPayButton;
    private TextView rebuildButton;
    private TextView promoteLimitButton;
    private RelativeLayout payCodeLayout;
    private RelativeLayout promoteLimitLayout;
    private ImageView promoteQrCodeImage;
    private TextView returnButton;
    private View rootView;

    /**
     * Read from the arguments in onViewCreated before the first request; every rebuild request
     * reuses it.
     */
    private String orderId;

    private Callback callback;
    /**
     * Holds the last successful response so showQrCode can load its image. A new model replaces it
     * on each successful refresh.
     */
    private MQRCodeModel qrCodeModel;

    /**
     * Runs from onViewCreated, once the dialog window exists. It removes the decor padding and
     * sets both dimensions to MATCH_PARENT so the layout fills the screen. On KitKat and later it
     * also sets the translucent status bar flag.
     */
    private void setupDialogWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Does nothing when activity is null. orderId goes in the arguments, so a dialog rebuilt after
     * the activity is recreated asks for the same order's code; callback is a plain field, so the
     * rebuilt dialog has none and finishing just closes it. The empty tag means the fragment cannot
     * usefully be found by tag later.
     */
    public static void openPayDialog(AppCompatActivity activity, String orderId, Callback callback) {
        if (activity != null) {
            PayQrCodeDialog dialog = new PayQrCodeDialog();
            Bundle arguments = new Bundle();
            arguments.putString("ORDER_ID", orderId);
            dialog.setArguments(arguments);
            dialog.callback = callback;
            dialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is set up here, before content is attached, because requestFeature throws
        // once content has been added. The transparent background lets the layout's own background
        // show instead of the default dialog frame.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.jr_dialog_pay_qrcode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes arguments exist, which holds when the dialog is created through openPayDialog.
        orderId = getArguments().getString("ORDER_ID");
        setupDialogWindow();
        // Views must be bound before listeners are attached and before requestQrCode calls
        // showLoading, which touches the progress bar and the image view.
        bindViews(view);
        bindClickListeners();
        showPromoteLimitQrCode();
        requestQrCode();
    }

    private void bindViews(View view) {
        rootView = view;
        payCodeLayout = rootView.findViewById(R.id.rl_pay_code);
        closeButton = rootView.findViewById(R.id.iv_close);
        qrCodeImage = rootView.findViewById(R.id.iv_qrcode);
        progressBar = rootView.findViewById(R.id.pb);
        finishPayButton = rootView.findViewById(R.id.tv_finish_pay);
        rebuildButton = rootView.findViewById(R.id.tv_rebuild);
        promoteLimitButton = rootView.findViewById(R.id.tv_promote_limit);
        promoteLimitLayout = rootView.findViewById(R.id.rl_promote_limit);
        promoteQrCodeImage = rootView.findViewById(R.id.iv_promote_limit_qrcode);
        returnButton = rootView.findViewById(R.id.tv_return);
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
        finishPayButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With a callback present, the dialog is not dismissed here; the callback receives
                // this instance and decides whether to close it.
                if (callback != null) {
                    callback.onPayFinished(PayQrCodeDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        rebuildButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Rebuild repeats the request for the same orderId, and the current image stays
                // hidden behind the progress bar until a result arrives.
                requestQrCode();
            }
        });
        promoteLimitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The two panels are always switched as a pair, so after either tap exactly one of
                // the pay code panel and the promote panel is visible.
                payCodeLayout.setVisibility(View.GONE);
                promoteLimitLayout.setVisibility(View.VISIBLE);
            }
        });
        returnButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                payCodeLayout.setVisibility(View.VISIBLE);
                promoteLimitLayout.setVisibility(View.GONE);
            }
        });
    }

    private void showPromoteLimitQrCode() {
        // Skipped when no context is attached, since the pixel size for the 256 dp code is
        // computed from the context.
        if (getContext() != null) {
            // 提额二维码
            String limitPayUrl = "https://render.alipay.com/p/f/fd-jmhqoq67/indexygurnhhuf7.html";
            int size = DisplayUtils.dpToPx(getContext(), 256.0F);
            Bitmap limitBitmap = QrCodeGenerator.createQrCode(limitPayUrl, size);
            promoteQrCodeImage.setImageBitmap(limitBitmap);
        }
    }

    private void requestQrCode() {
        showLoading();
        // Both callback branches call hideLoading first, so the progress bar goes away whichever
        // way the request ends.
        RequestApi.getQRCode(getContext(), getClass().getSimpleName(), orderId, new TypedCallback<MQRCodeModel>() {
            @Override
            public void onError(int errorCode, String msg) {
                // On error, the image view is shown again with whatever it held before, and a
                // toast shows the message built from the error code and text.
                hideLoading();
                ToastUtils.showToast(getContext(), RequestParams.getErrorMessage(errorCode, msg));
            }

            @Override
            public void onSuccess(MQRCodeModel data) {
                hideLoading();
                // A null body still ends loading but leaves the previous model and image in place.
                if (data != null) {
                    qrCodeModel = data;
                    showQrCode();
                }
            }
        });
    }

    private void showQrCode() {
        if (qrCodeModel != null) {
            // Loads qrcode exactly as returned, without the share base URL prefix that the
            // adapters add to their paths.
            ImageLoaderFacade.load(getContext(), qrCodeModel.qrcode, qrCodeImage);
        }
    }

    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the image keeps its space and the layout does not shift
        // while the spinner shows.
        qrCodeImage.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        qrCodeImage.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the opener and invoked only from the finish button. The implementation is
     * responsible for dismissing the dialog it receives.
     */
    public interface Callback {
        void onPayFinished(PayQrCodeDialog dialog);
    }

}
