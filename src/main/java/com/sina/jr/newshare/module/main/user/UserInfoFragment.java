/*
 * Shows the session user's employee profile, loaded once in setupContent through
 * RequestApi.getEmployeeInfo. Each text field shows "--" when its value is null or empty. The ID
 * card images are loaded from the share URL joined to the stored path. A successful response is
 * kept in userInfo, and tapping an ID card image opens it in a magnification dialog only after
 * that. The toolbar's right menu opens settings through Navigator.
 */
package com.sina.jr.newshare.module.main.user;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.common.ui.base.CommonBaseFragment;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.lib.config.UrlConfig;
import com.sina.jr.newshare.lib.image.ImageLoaderFacade;
import com.sina.jr.newshare.lib.listener.DebouncedClickListener;
import com.sina.jr.newshare.lib.model.user.MUserInfoModel;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.ui.view.dialog.ImageMagnificationDialog;
import com.sina.jr.newshare.lib.ui.view.dialog.LoadingDialog;
import com.sina.jr.newshare.lib.util.UserSession;

public class UserInfoFragment extends CommonBaseFragment implements View.OnClickListener {

    private TextView phoneText, nameText, idCardText, addressText, shopText, codeText,
            alipayText, contactNameText, contactRelationText, contactPhoneText;

    private ImageView frontImage, backImage;

    /**
     * Stays null until a response is shown, and image taps do nothing until then.
     */
    private MUserInfoModel userInfo;

    private LoadingDialog loadingDialog;

    private void showUserInfo(MUserInfoModel userInfoModel) {
        // A null response is ignored, so the fields keep what they showed before.
        if (userInfoModel != null) {
            userInfo = userInfoModel;
            phoneText.setText(TextUtils.isEmpty(userInfoModel.phone) ? "--" : userInfoModel.phone);
            nameText.setText(TextUtils.isEmpty(userInfoModel.name) ? "--" : userInfoModel.name);
            idCardText.setText(TextUtils.isEmpty(userInfoModel.idcard) ? "--" : userInfoModel.idcard);
            addressText.setText(TextUtils.isEmpty(userInfoModel.address) ? "--" : userInfoModel.address);
            shopText.setText(TextUtils.isEmpty(userInfoModel.store_name) ? "--" : userInfoModel.store_name);
            codeText.setText(TextUtils.isEmpty(userInfoModel.code) ? "--" : userInfoModel.code);
            alipayText.setText(TextUtils.isEmpty(userInfoModel.alipay_account) ? "--" : userInfoModel.alipay_account);
            contactNameText.setText(TextUtils.isEmpty(userInfoModel.ec_name) ? "--" : userInfoModel.ec_name);
            contactRelationText.setText(TextUtils.isEmpty(userInfoModel.ec_relation) ? "--" : userInfoModel.ec_relation);
            contactPhoneText.setText(TextUtils.isEmpty(userInfoModel.ec_phone) ? "--" : userInfoModel.ec_phone);
            // With no image path nothing is loaded, and the ImageView keeps whatever the layout
            // gives it.
            if (!TextUtils.isEmpty(userInfoModel.image_front)) {
                ImageLoaderFacade.load(hostActivity, UrlConfig.getShareUrl() + userInfoModel.image_front, frontImage);
            }
            if (!TextUtils.isEmpty(userInfoModel.image_back)) {
                ImageLoaderFacade.load(hostActivity, UrlConfig.getShareUrl() + userInfoModel.image_back, backImage);
            }
        }
    }

    private void loadUserInfo(String userId) {
        // With no user id, no request is made, no dialog is shown and userInfo stays null.
        if (!TextUtils.isEmpty(userId)) {
            showLoading();
            RequestApi.getEmployeeInfo(hostActivity, simpleName, userId, new TypedCallback<MUserInfoModel>() {
                @Override
                public void onError(int code, String message) {
                    // On error only the dialog is closed. userInfo stays null, so image taps
                    // remain disabled.
                    hideLoading();
                }

                @Override
                public void onSuccess(MUserInfoModel model) {
                    hideLoading();
                    showUserInfo(model);
                }
            });
        }
    }

    public static Fragment newInstance() {
        return new UserInfoFragment();
    }

    private void initToolbar() {
        setToolbarTitle(getString(R.string.lib_my_info));
        setToolbarMode(false);
        setRightMenuText(getString(R.string.lib_setting));
        setRightMenuClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                Navigator.openSettings(hostActivity);
            }
        });
    }

    private void findViews() {
        phoneText = findView(R.id.tv_clerk_phone_number);
        frontImage = findView(R.id.iv_id_card_fore);
        backImage = findView(R.id.iv_id_card_back);
        nameText = findView(R.id.tv_id_card_name);
        idCardText = findView(R.id.tv_id_card_number);
        addressText = findView(R.id.tv_family_address);
        shopText = findView(R.id.tv_relative_shop);
        codeText = findView(R.id.tv_operator_number);
        alipayText = findView(R.id.tv_alipay_account);
        contactNameText = findView(R.id.tv_contact_name);
        contactRelationText = findView(R.id.tv_contact_relative);
        contactPhoneText = findView(R.id.tv_contact_phone);
    }

    private void setListeners() {
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
    }

    private void showLoading() {
        // The host must be an AppCompatActivity for this cast. Only the latest dialog is kept for
        // hideLoading.
        loadingDialog = LoadingDialog.showLoading((AppCompatActivity) hostActivity, getString(R.string.lib_loading));
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.app_fragment_user;
    }

    @Override
    protected void setupContent() {
        initToolbar();
        // Views are looked up before the listeners are attached and before the request, whose
        // callback writes to them.
        findViews();
        setListeners();
        loadUserInfo(UserSession.getId(hostActivity));
    }

    @Override
    public void onClick(View view) {
        // Nothing to show until the user info has been loaded
        if (userInfo == null) {
            return;
        }
        if (view == frontImage) {
            // Shows the stored path for the front image; when it is empty the tap does nothing.
            if (!TextUtils.isEmpty(userInfo.image_front)) {
                ImageMagnificationDialog.showImageMagnification((AppCompatActivity) hostActivity, userInfo.image_front);
            }
        } else if (view == backImage) {
            // Handles the back image the same way as the front image.
            if (!TextUtils.isEmpty(userInfo.image_back)) {
                ImageMagnificationDialog.showImageMagnification((AppCompatActivity) hostActivity, userInfo.image_back);
            }
        }
    }

}
