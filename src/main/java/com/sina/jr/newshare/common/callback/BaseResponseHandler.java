package com.sina.jr.newshare.common.callback;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.sina.jr.newshare.common.helper.Navigator;
import com.sina.jr.newshare.lib.manager.ActivityStack;
import com.sina.jr.newshare.lib.util.UserSession;
import com.sina.jr.newshare.lib.network.jr.DataWrapper;
import com.sina.jr.newshare.lib.network.jr.StringCallback;
import com.sina.jr.newshare.lib.network.okhttp.JROkHttpErrorCode;
import com.sina.jr.newshare.module.login.LoginActivity;

/**
 * It's this Class's responsibility to parser the Response for the Server<br>
 * It also do force user to logout for the ErrorCode = 80012
 */

public abstract class BaseResponseHandler implements StringCallback {

    /**
     * Only code 80012 and an unreadable reply go to onFailure. Every other code, including other
     * failures, reaches onResponse with the raw response, so subclasses must check it themselves.
     */
    @Override
    public final void onSuccess(String response) {
        int code;
        String errorMsg;
        try {
            DataWrapper<String> data = JSON.parseObject(response, new TypeReference<DataWrapper<String>>() {
            });
            code = Integer.parseInt(data.code);
            errorMsg = data.msg;
        } catch (RuntimeException e) {
            // A reply that is not JSON, is empty or has no numeric code reaches onFailure as a
            // connection error.
            onFailure(JROkHttpErrorCode.NET_CONNECTION_ERROR.getCode(),
                    JROkHttpErrorCode.NET_CONNECTION_ERROR.getDescription());
            return;
        }
        switch (code) {
            case 80012:
                forceLogout();
                onFailure(code, errorMsg);
                break;
            default:
                onResponse(response);
        }
    }

    /**
     * Final, so subclasses handle both paths only through onResponse and onFailure.
     */
    @Override
    public final void onError(int code, String msg) {
        onFailure(code, msg);
    }

    public abstract void onResponse(String response);

    public abstract void onFailure(int code, String msg);

    /**
     * The session is cleared and login opened from the current activity before the loop finishes
     * activities. LoginActivity is skipped so it stays open.
     */
    private void forceLogout() {
        Activity activity = ActivityStack.getInstance().currentActivity();
        UserSession.clearUser(activity);
        Navigator.openLogin(activity);
        for (Activity a : ActivityStack.getActivities()) {
            if (!(a instanceof LoginActivity)) a.finish();
        }
    }
}
