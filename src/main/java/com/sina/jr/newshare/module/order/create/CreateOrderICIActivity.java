/*
 * Collects a customer's identity photos, name, ID number, phone, SMS code and device number for an
 * order passed in through the Intent, then creates the order in two chained requests. onCreate
 * reads the order, shows its total and loads the payment methods. The pay button validates the
 * inputs and opens a payment-method picker, plus a stage picker for one channel; these write
 * channel and ali_stages into the shared orderModel before submitOrderModel sends addOrder. The
 * order number that addOrder returns feeds submitCustomerInfo, and its success opens a QR pay
 * dialog. The three image fields are set and cleared by PhotoItemView callbacks, and
 * isCountingDown is shared between the phone watcher and the countdown timer.
 */
package com.sina.jr.newshare.module.order.create;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.factory.PayStageFactory;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.common.helper.TextStyler;
import com.sina.jr.newshare.common.model.CreditPayStageModel;
import com.sina.jr.newshare.common.model.MIDCardResultModel;
import com.sina.jr.newshare.common.model.MImageUploadResultModel;
import com.sina.jr.newshare.common.model.MOrderResultModel;
import com.sina.jr.newshare.common.model.MPayMethodModel;
import com.sina.jr.newshare.common.model.OrderModel;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.common.ui.pay.PayQrCodeDialog;
import com.sina.jr.newshare.common.ui.view.OptionPicker;
import com.sina.jr.newshare.common.ui.view.PhotoItemView;
import com.sina.jr.newshare.lib.request.RequestParams;
import com.sina.jr.newshare.lib.listener.SimpleTextWatcher;
import com.sina.jr.newshare.lib.manager.ActivityStack;
import com.sina.jr.newshare.lib.util.DisplayUtils;
import com.sina.jr.newshare.lib.util.PhoneValidator;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.module.main.MainActivity;
import com.sina.jr.newshare.module.scan.BarCodeScanActivity;

import java.util.List;
import java.util.Vector;

/**
 * 输入客户信息页面
 */

public class CreateOrderICIActivity extends CommonBaseActivity implements View.OnClickListener {

    /**
     * 启动当前页面
     *
     * @param cxt        上下文
     * @param orderModel 根据订单信息
     * @return Intent
     */
    public static Intent createIntent(Context cxt, OrderModel orderModel) {
        // Returns null when either argument is null, so callers must check before starting the
        // activity; the order travels as a Serializable extra under "order_model", the key
        // initOrderModel reads back.
        Intent intent = null;
        if (cxt != null && orderModel != null) {
            intent = new Intent(cxt, CreateOrderICIActivity.class);
            intent.putExtra("order_model", orderModel);
        }
        return intent;
    }

    /**
     * 选图控件
     */
    private PhotoItemView photoView;
    /**
     * 姓名输入框
     */
    private EditText nameEdit;
    /**
     * 身份证号输入框
     */
    private EditText idCardEdit;
    /**
     * 手机号输入框
     */
    private EditText phoneEdit;
    /**
     * 验证码输入框
     */
    private EditText verifyCodeEdit;

    /**
     * 获取验证码按钮
     */
    private TextView getCodeText;

    /**
     * 设备号输入框
     */
    private EditText deviceIdEdit;

    /**
     * 二维码扫描按钮
     */
    private ImageView scanIcon;

    /**
     * 总金额文本框，主要用于格式化
     */
    private TextView totalAmountText;

    /**
     * 提交订单按钮
     */
    private TextView payText;

    /**
     * 订单信息
     */
    private OrderModel orderModel;

    /**
     * 身份证正面照上传后图标
     */
    private String idCardFrontImage;

    /**
     * 身份证反面照上传后图标
     */
    private String idCardBackImage;

    /**
     * 手持照上传后图标
     */
    private String handheldImage;

    /**
     * 可用支付方式列表
     */
    private List<MPayMethodModel> payMethods;

    /**
     * 用户输入验证码倒计时
     */
    private boolean isCountingDown;
    /**
     * Holds the timer created by startCountDown so that onDestroy can cancel it; each successful
     * code request replaces it with a new 60-second instance.
     */
    private CountDownTimer countDownTimer;

    /**
     * 等待对话框
     */
    private LoadingDialog loadingDialog;

    /**
     * 订单创建监听器
     */
    private static OnOrderCreatedListener listener;

    /**
     * Fired from switchMainTab after the pay dialog reports completion, and only when a
     * MainActivity is found on the activity stack.
     */
    public interface OnOrderCreatedListener {
        void onOrderCreated();
    }

    /**
     * Stored in a static field, so every instance of this screen shares one listener and it stays
     * set until replaced.
     */
    public static void setListener(OnOrderCreatedListener listener) {
        CreateOrderICIActivity.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_create_order_input_customer_info);
        // Order matters: orderModel must be read before fillOrderInfo uses it, and initViews must
        // run before bindListeners and fillOrderInfo touch the view fields.
        initOrderModel();
        initTitle();
        initViews();
        bindListeners();
        fillOrderInfo();
        loadPayMethods();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating getCodeText after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PhotoItemView gets the first chance at every result; only results it does not consume
        // are checked for the scan request code and passed on to super.
        if (!photoView.handleActivityResult(requestCode, resultCode, data)) {
            switch (requestCode) {
                // 扫描设备号
                case 12288:
                    if (resultCode == Activity.RESULT_OK) {
                        String scanResult = BarCodeScanActivity.getScanResult(data);
                        deviceIdEdit.setText(scanResult);
                        // Moves the caret to the end of the scanned text.
                        deviceIdEdit.setSelection(scanResult.length());
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Mirrors onActivityResult: the photo view handles its own permission requests first, and
        // only the rest reach this switch.
        if (!photoView.handlePermissionResult(requestCode, permissions, grantResults)) {
            switch (requestCode) {
                // 相机权限
                case 768:
                    // grantResults can be empty when the request is interrupted, hence the length
                    // check; a denial simply does nothing.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Opens the scanner with the same request code that onActivityResult
                        // matches to fill the device field.
                        Navigator.openBarCodeScan(activity, 12288);
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    private void initOrderModel() {
        // Can be null if the extra is absent; fillOrderInfo and both pickers guard against that,
        // so submitOrderModel is never reached with a null order.
        orderModel = (OrderModel) getIntent().getSerializableExtra("order_model");
    }

    private void initTitle() {
        setToolbarTitleRes(R.string.lib_create_order);
    }

    private void initViews() {
        photoView = findViewById(R.id.piv);
        nameEdit = findViewById(R.id.et_name);
        idCardEdit = findViewById(R.id.et_id_card);
        phoneEdit = findViewById(R.id.et_phone);
        verifyCodeEdit = findViewById(R.id.et_verify_code);
        getCodeText = findViewById(R.id.tv_get_verify_code);
        deviceIdEdit = findViewById(R.id.et_device_id);
        scanIcon = findViewById(R.id.iv_scan);
        totalAmountText = findViewById(R.id.tv_total_amount);
        payText = findViewById(R.id.tv_to_pay);
    }

    private void bindListeners() {
        getCodeText.setOnClickListener(this);
        scanIcon.setOnClickListener(this);
        payText.setOnClickListener(this);
        photoView.setOnImageUploadCallBack(new PhotoItemView.UploadCallback() {

            @Override
            public void onImageCleared(int index) {
                clearImage(index);
            }

            @Override
            public void onImageUploaded(int index, MImageUploadResultModel model) {
                CreateOrderICIActivity.this.onImageUploaded(index, model);
            }
        });

        // Enables the get-code button only for a valid phone, but skips all changes while
        // isCountingDown so that typing during the countdown cannot re-enable it.
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (!isCountingDown) {
                    String phone = phoneEdit.getText().toString();
                    if (!TextUtils.isEmpty(phone) && PhoneValidator.isValidPhone(phone)) {
                        getCodeText.setBackgroundResource(R.drawable.sp_bg_5f88f8_radius_4);
                        getCodeText.setClickable(true);
                    } else {
                        getCodeText.setBackgroundResource(R.drawable.sp_bg_795f88f8_radius_4);
                        getCodeText.setClickable(false);
                    }
                }
            }
        });
    }

    private void fillOrderInfo() {
        // The button starts unclickable and stays so until the phone watcher sees a valid number.
        getCodeText.setClickable(false);
        if (orderModel != null) {
            // Fills the total-amount string with price, single and stages in that order.
            String totalAmount = getString(R.string.lib_total_amount,
                    orderModel.price, orderModel.single, orderModel.stages);
            // Styles only the first price.length() characters red at 24dp; for a price of "1999"
            // that is the first 4 characters of the formatted text.
            totalAmountText.setText(TextStyler.styleText(totalAmount, orderModel.price.length(),
                    Color.RED, DisplayUtils.dpToPx(activity, 24.0F)));
        }

        photoView.setActivity(activity);
        // The raw input type brings up a numeric keyboard without changing the field's key
        // listener, so it gives a keyboard hint and does not filter input.
        idCardEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Runs once per screen creation; on an error or a null result payMethods stays null, and
     * showPayMethodPicker then shows nothing.
     */
    private void loadPayMethods() {
        showLoading();
        RequestApi.getPayMethods(activity, simpleName,
                new TypedCallback<List<MPayMethodModel>>() {

                    @Override
                    public void onError(int code, String error) {
                        dismissLoading();
                        ToastUtils.showToast(activity, RequestParams.getErrorMessage(code, error));
                    }

                    @Override
                    public void onSuccess(List<MPayMethodModel> result) {
                        dismissLoading();
                        if (result != null) {
                            payMethods = result;
                        }
                    }
                });
    }

    private void sendVerifyCode() {
        String phoneNum = phoneEdit.getText().toString();
        // Checks the number again because this also runs on click, and the countdown starts only
        // after the server confirms sending, showing the returned text as a toast.
        if (!TextUtils.isEmpty(phoneNum) && PhoneValidator.isValidPhone(phoneNum)) {
            showLoading();
            RequestApi.sendVerifyCode(activity, simpleName, phoneNum, "custom", new TypedCallback<String>() {
                @Override
                public void onError(int code, String error) {
                    dismissLoading();
                    ToastUtils.showToast(activity, RequestParams.getErrorMessage(code, error));
                }

                @Override
                public void onSuccess(String result) {
                    dismissLoading();
                    ToastUtils.showToast(activity, result);
                    startCountDown();
                }
            });
        } else {
            ToastUtils.showToast(activity, getString(R.string.lib_input_phone_number_hint));
        }
    }

    private void checkCameraPermission() {
        // Below Android M the camera permission is granted at install, so the scanner opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                Navigator.openBarCodeScan(activity, 12288);
            } else {
                // The result comes back through onRequestPermissionsResult under request code 768,
                // which opens the scanner when the permission is granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        768);
            }
        } else {
            Navigator.openBarCodeScan(activity, 12288);
        }
    }

    /**
     * Checks the three photos and then the five text fields in a fixed order, toasting only the
     * first missing item; whitespace-only text counts as empty, but the trim applies only to this
     * check.
     */
    private boolean validateInput() {
        boolean ret = false;
        if (TextUtils.isEmpty(idCardFrontImage)) {
            ToastUtils.showToast(activity, "未上传身份证人像照片");
        } else if (TextUtils.isEmpty(idCardBackImage)) {
            ToastUtils.showToast(activity, "未上传身份证国徽照片");
        } else if (TextUtils.isEmpty(handheldImage)) {
            ToastUtils.showToast(activity, "未上传手持身份证照片");
        } else if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtils.showToast(activity, "未填写身份证姓名");
        } else if (TextUtils.isEmpty(idCardEdit.getText().toString().trim())) {
            ToastUtils.showToast(activity, "未填写身份证号");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            ToastUtils.showToast(activity, "未填写客户手机号");
        } else if (TextUtils.isEmpty(verifyCodeEdit.getText().toString().trim())) {
            ToastUtils.showToast(activity, "未填写验证码");
        } else if (TextUtils.isEmpty(deviceIdEdit.getText().toString().trim())) {
            ToastUtils.showToast(activity, "未填写设备号");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing when the methods failed to load or the list is empty, so the pay button then
     * has no visible effect.
     */
    private void showPayMethodPicker() {
        if (payMethods != null && !payMethods.isEmpty()) {
            OptionPicker.showPicker(activity, getString(R.string.lib_select_payment), payMethods,
                    new OptionPicker.Callback() {

                        @Override
                        public void onOptionSelected(int position) {
                            final MPayMethodModel model = payMethods.get(position);
                            if (orderModel != null) {
                                // The channel is written before branching, so it stays on
                                // orderModel even if no stage is picked afterwards.
                                orderModel.channel = model.channel;
                                // For channel "2" a stage picker built from model.support must
                                // come next; if support is null or builds an empty list, no picker
                                // appears and nothing is submitted.
                                if ("2".equals(model.channel)) {
                                    if (model.support != null) {
                                        showStagePicker(PayStageFactory.buildStages(model.support));
                                    }
                                } else {
                                    // Every other channel submits at once with no stage chosen.
                                    submitOrderModel(orderModel);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Shows nothing for a null or empty list; choosing a stage writes its value into ali_stages
     * and then submits.
     */
    private void showStagePicker(List<CreditPayStageModel> stages) {
        if (stages != null && !stages.isEmpty()) {
            OptionPicker.showPicker(activity, getString(R.string.lib_select_stages),
                    stages, new OptionPicker.Callback() {

                        @Override
                        public void onOptionSelected(int position) {
                            CreditPayStageModel model = stages.get(position);
                            if (orderModel != null) {
                                orderModel.ali_stages = model.stages;
                                submitOrderModel(orderModel);
                            }
                        }
                    });
        }
    }

    private void showLoading() {
        // Keeps only a reference to the newest dialog, and dismissLoading closes that one.
        loadingDialog = LoadingDialog.showLoading(activity, getString(R.string.lib_loading));
    }

    private void dismissLoading() {
        // The reference is not cleared, so a second dismiss targets the same dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void submitOrderModel(OrderModel order) {
        // The loading dialog shown here stays open through addOrder and addCustomOrder.
        // Only the second request's callbacks close it, except when addOrder returns an empty
        // order number.
        showLoading();
        // Phone and code are read again at submit time, so edits made after validation are what
        // gets sent.
        String phoneNum = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        // Sends the order fields plus the customer's phone and code; the string passed to
        // onSuccess is the order number used for the second request.
        RequestApi.addOrder(activity, simpleName, order.mid, order.merchant_id,
                order.product_name, order.price, order.channel, order.ali_stages, order.activity,
                order.contract, order.device, order.device_name, phoneNum, verifyCode,
                new TypedCallback<String>() {

                    @Override
                    public void onError(int code, String error) {
                        dismissLoading();
                        ToastUtils.showToast(activity, RequestParams.getErrorMessage(code, error));
                    }

                    @Override
                    public void onSuccess(String result) {
                        // An empty order number closes the loading dialog with no message and no
                        // second request.
                        if (!TextUtils.isEmpty(result)) {
                            submitCustomerInfo(result);
                        } else {
                            dismissLoading();
                        }
                    }
                });
    }

    /**
     * Second step: attaches the customer's identity data, the three uploaded image values and the
     * device number to the order number returned by addOrder.
     */
    private void submitCustomerInfo(String orderNum) {
        String name = nameEdit.getText().toString();
        String idCard = idCardEdit.getText().toString();
        String phoneNum = phoneEdit.getText().toString();
        String deviceId = deviceIdEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        RequestApi.addCustomOrder(activity, simpleName, orderNum, name,
                idCard, phoneNum, idCardFrontImage, idCardBackImage,
                handheldImage, deviceId, verifyCode, new TypedCallback<MOrderResultModel>() {

                    @Override
                    public void onError(int code, String error) {
                        dismissLoading();
                        ToastUtils.showToast(activity, RequestParams.getErrorMessage(code, error));
                    }

                    @Override
                    public void onSuccess(MOrderResultModel result) {
                        dismissLoading();
                        // A null result closes the loading dialog and shows nothing more.
                        if (result != null) {
                            // Uses the order number from this response, not the orderNum argument.
                            showSuccessDialog(result.order_num);
                        }
                    }
                });
    }

    private void showSuccessDialog(String orderNum) {
        PayQrCodeDialog.openPayDialog(activity, orderNum, new PayQrCodeDialog.Callback() {

            @Override
            public void onPayFinished(PayQrCodeDialog dialog) {
                // After payment the dialog closes, the main screen switches to tab 1 and notifies
                // the listener, then this screen and every CreateOrderSCActivity on the stack are
                // finished.
                dialog.dismiss();
                switchMainTab(1);
                ActivityStack.getInstance().finishActivity(CreateOrderICIActivity.this);
                ActivityStack.getInstance().finishAllOf(CreateOrderSCActivity.class);
            }
        });
    }

    private void switchMainTab(int index) {
        // Scans the whole stack with no break, so the last MainActivity in stack order is the one
        // used.
        Vector<Activity> activities = ActivityStack.getActivities();
        MainActivity mainActivity = null;
        // This loop variable shadows the activity field inside the loop.
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                mainActivity = (MainActivity) activity;
            }
        }
        // Without a MainActivity neither the tab switch nor the listener call happens.
        if (mainActivity != null) {
            mainActivity.selectTab(index);
            if (listener != null) {
                listener.onOrderCreated();
            }
        }
    }

    private void hideKeyboard(View view) {
        // Uses the given view's context and window token; getSystemService may return null, hence
        // the check.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void onImageUploaded(int index, MImageUploadResultModel model) {
        // Index 0 is the front photo, 1 the back and 2 the handheld one, matching clearImage; any
        // other index is ignored.
        switch (index) {
            case 0:
                idCardFrontImage = model.image;
                // Only the front photo carries recognised identity data, which overwrites whatever
                // name and ID number were typed.
                fillIdCardInfo(model.identityData);
                break;
            case 1:
                idCardBackImage = model.image;
                break;
            case 2:
                handheldImage = model.image;
                break;
            default:
                break;
        }
    }

    private void fillIdCardInfo(MIDCardResultModel model) {
        if (model != null) {
            nameEdit.setText(model.name);
            // Puts the caret at the end, falling back to 0 for a null or empty value so length()
            // is never called on null.
            nameEdit.setSelection(TextUtils.isEmpty(model.name) ? 0 : model.name.length());
            idCardEdit.setText(model.number);
            idCardEdit.setSelection(TextUtils.isEmpty(model.number) ? 0 : model.number.length());
        }
    }

    private void clearImage(int index) {
        // Resetting to null makes validateInput report the photo as missing again; name and ID
        // text filled from a cleared front photo are left in place.
        switch (index) {
            case 0:
                idCardFrontImage = null;
                break;
            case 1:
                idCardBackImage = null;
                break;
            case 2:
                handheldImage = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against the stored fields.
        if (view == getCodeText) {
            sendVerifyCode();
        } else if (view == scanIcon) {
            checkCameraPermission();
        } else if (view == payText) {
            // Hides the keyboard before any validation toast or picker appears.
            hideKeyboard(payText);
            if (validateInput()) {
                showPayMethodPicker();
            }
        }
    }

    protected void startCountDown() {
        // The flag is set first so the phone watcher stops changing the button during the
        // countdown.
        isCountingDown = true;
        // 60000 ms in total with a 1000 ms interval gives roughly one text update per second for a
        // minute.
        countDownTimer = new VerifyCodeCountDown(
                60000L, 1000L).start();
        getCodeText.setBackgroundResource(R.drawable.sp_bg_795f88f8_radius_4);
        getCodeText.setClickable(false);
    }

    /**
     * Runs when the countdown finishes and re-enables the button whatever the current phone text
     * is; the resend text is parsed as HTML.
     */
    protected void resetVerifyCodeButton() {
        isCountingDown = false;
        getCodeText.setText(Html.fromHtml(getString(R.string.lib_str_verify_code_resend)));
        getCodeText.setBackgroundResource(R.drawable.sp_bg_5f88f8_radius_4);
        getCodeText.setClickable(true);
    }

    private class VerifyCodeCountDown extends CountDownTimer {

        public VerifyCodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resetVerifyCodeButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast truncates the seconds: 59400 ms left becomes 59.4 and shows 59.
            getCodeText
                    .setText(getString(R.string.lib_str_verify_code_useful_time,
                            (int) (millisUntilFinished / 1000f)));
        }
    }
}
