/*
 * Login screen driven by a phone number and a verification code. Tapping the code button validates
 * the phone, requests a code and, on success, starts a 60-second countdown during which the button
 * stays disabled; VerifyCodeTimer re-enables it at the end. Login chains two requests: verifyCode
 * stores the returned token, then requestUserId calls checkToken, stores the user id, opens the
 * main screen and finishes. One loading dialog spans both requests and is dismissed by whichever
 * callback ends the chain. The counting flag is shared by the text watchers and the timer, so
 * typing cannot re-enable the code button mid-countdown.
 */
package com.sina.jr.newshare.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.common.ui.base.CommonBaseActivity;
import com.sina.jr.newshare.lib.request.RequestParams;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.listener.SimpleTextWatcher;
import com.sina.jr.newshare.lib.util.PhoneValidator;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.lib.model.user.MUserIdModel;
import com.sina.jr.newshare.lib.model.user.MUserTokenModel;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.ui.view.toast.ToastUtils;
import com.sina.jr.newshare.lib.ui.view.widget.JREditText;
import com.sina.jr.newshare.lib.ui.view.widget.JRLoadingButton;

/**
 * 登录页面
 */
public class LoginActivity extends CommonBaseActivity {

    /** 输入手机号码 */
    private JREditText phoneEdit;
    /** 验证码输入 */
    private JREditText verifyCodeEdit;
    /** 获取验证码 */
    private TextView verifyCodeButton;
    /** 登录 */
    private JRLoadingButton loginButton;

    /** 是否在倒计时 */
    private boolean counting;
    /**
     * Holds the most recently shown dialog. showLoadingDialog replaces it, and
     * dismissLoadingDialog closes it without clearing the field.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private CountDownTimer countDownTimer;

    /**
     * Returns null when context is null, so callers must check before starting it.
     */
    public static Intent createIntent(Context context) {
        if (context == null) {
            return null;
        }
        return new Intent(context, LoginActivity.class);
    }

    /** 发送验证码 */
    private void sendVerifyCode(String phoneNumber) {
        // loading
        showLoadingDialog();

        // The code button is not disabled while this request runs. Only a success starts the
        // countdown, so after an error the user can ask again at once. The same employee value is
        // passed to all three requests in this screen.
        RequestApi.sendVerifyCode(activity, simpleName, phoneNumber, "employee", new TypedCallback<String>() {

            @Override
            public void onSuccess(String result) {
                dismissLoadingDialog();
                // The server's success string is shown to the user as is.
                ToastUtils.showToast(activity, result);
                // 开启倒计时
                startCountDown();
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoadingDialog();
                ToastUtils.showToast(activity, RequestParams.getErrorMessage(code, msg));
            }
        });
    }

    private void initTitle() {
        setToolbarTitleRes(R.string.lib_login);
    }

    private void requestUserId(final String phoneNumber) {
        // Reached only from performLogin's success path, after the token has been saved and with
        // the loading dialog still showing.
        RequestApi.checkToken(activity, simpleName, phoneNumber, "employee", new TypedCallback<MUserIdModel>() {

            @Override
            public void onSuccess(MUserIdModel result) {
                // loading close
                dismissLoadingDialog();
                // 保存userId
                UserSession.saveUserId(activity, result);
                // 跳转到主页
                Navigator.openMain(activity);
                // finish
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                // loading close
                dismissLoadingDialog();
                // On failure, the token saved by performLogin stays stored while the user remains
                // on this screen.
                ToastUtils.showToast(activity, RequestParams.getErrorMessage(code, msg));
            }
        });
    }

    /**
     * 获取所有的View的Id
     */
    private void bindViews() {
        phoneEdit = findViewById(R.id.et_phone);
        verifyCodeEdit = findViewById(R.id.et_verify_code);
        verifyCodeButton = findViewById(R.id.tv_get_verify_code);
        loginButton = findViewById(R.id.lb_login);
    }

    /** 给View设置事件 */
    private void bindListeners() {
        // Phone edits refresh both buttons, while code edits affect only the login button.
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // 更新验证码按钮
                updateVerifyButton();
                // 更新登录按钮
                updateLoginButton();
            }
        });
        verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // 更新登录按钮
                updateLoginButton();
            }
        });
        // The phone must be non-empty and pass PhoneValidator; otherwise only the input hint toast
        // appears and nothing is sent.
        verifyCodeButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                String phone = phoneEdit.getText().toString();
                // 校验手机号码输入是否正确
                if (!TextUtils.isEmpty(phone) && PhoneValidator.isValidPhone(phone)) {
                    // 发送验证码
                    sendVerifyCode(phone);
                } else {
                    ToastUtils.showToast(activity, getString(R.string.lib_input_phone_number_hint));
                }
            }
        });
        loginButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                // 提交登录
                performLogin();
            }
        });
    }

    /** 初始化设置为禁用 */
    private void disableVerifyButton() {
        // The code button starts unclickable until the phone field receives text, after which
        // updateVerifyButton takes over.
        verifyCodeButton.setClickable(false);
    }

    /** 更新获取验证码按钮 */
    private void updateVerifyButton() {
        // While a countdown runs, phone edits are ignored here, so the button stays disabled and
        // styled inactive. Otherwise an empty phone gives the inactive background and no clicks,
        // and any text enables it; the phone format is checked only on click.
        if (!counting) {
            String phone = phoneEdit.getText().toString();
            verifyCodeButton.setBackgroundResource(TextUtils.isEmpty(phone) ?
                    R.drawable.sp_bg_795f88f8_radius_4 : R.drawable.sp_bg_5f88f8_radius_4);
            verifyCodeButton.setClickable(!TextUtils.isEmpty(phone));
        }
    }

    /** 更新登录按钮 */
    private void updateLoginButton() {
        String phone = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        // Enabled by any non-empty phone and code; no format is checked before the request.
        loginButton.setEnable(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode));
    }

    /** 校验登录 */
    private void performLogin() {
        // The dialog opened here stays up through requestUserId on success. It closes only on an
        // error in either request or on the final success.
        showLoadingDialog();

        final String phone = phoneEdit.getText().toString();
        String verifyCode = verifyCodeEdit.getText().toString();
        // phone is final because requestUserId needs it inside this callback.
        RequestApi.verifyCode(activity, simpleName, phone, verifyCode, "employee", new TypedCallback<MUserTokenModel>() {

            @Override
            public void onSuccess(MUserTokenModel result) {
                // 校验通过，保存user token
                UserSession.saveUserToken(activity, result);
                // 请求userId
                requestUserId(phone);
            }

            @Override
            public void onError(int code, String msg) {
                dismissLoadingDialog();
                ToastUtils.showToast(activity, RequestParams.getErrorMessage(code, msg));
            }
        });
    }

    private void showLoadingDialog() {
        loadingDialog = LoadingDialog.showLoading(activity, getString(R.string.lib_loading));
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 开始获取验证码
     */
    protected void startCountDown() {
        // Runs for 60000 ms with a tick every 1000 ms. counting is set first so the text watchers
        // stop changing the button.
        counting = true;
        countDownTimer = new VerifyCodeTimer(60000, 1000).start();
        verifyCodeButton.setBackgroundResource(R.drawable.sp_bg_795f88f8_radius_4);
        verifyCodeButton.setClickable(false);
    }

    /**
     * 停止计数，重新获取
     */
    protected void resetVerifyButton() {
        // counting is cleared before re-enabling, so later phone edits drive updateVerifyButton
        // again. The label switches to the resend text, which is parsed as HTML.
        counting = false;
        verifyCodeButton.setText(Html.fromHtml(getString(R.string.lib_str_verify_code_resend)));
        verifyCodeButton.setBackgroundResource(R.drawable.sp_bg_5f88f8_radius_4);
        verifyCodeButton.setClickable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_activity_login);

        initTitle();
        bindViews();
        bindListeners();

        disableVerifyButton();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Inner class, so its callbacks can reach the activity's button and resetVerifyButton.
     */
    private class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resetVerifyButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds remaining, truncated: 59400 ms gives 59.4, which displays as 59.
            verifyCodeButton.setText(getString(R.string.lib_str_verify_code_useful_time, (int) (millisUntilFinished / 1000f)));
        }
    }
}
