/*
 * Stores the user as two JSON strings, under user_id and user_token, in SpHelper's preferences.
 * fastjson writes the models and parses them again on every read. The accessors pull single fields
 * from the parsed models, and a user counts as logged in only when a non-empty token is stored.
 */
package com.sina.jr.newshare.lib.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sina.jr.newshare.lib.model.user.MUserIdModel;
import com.sina.jr.newshare.lib.model.user.MUserTokenModel;
import com.sina.jr.newshare.lib.prefs.SpHelper;

public class UserSession {

    public static void saveUserId(Context ctx, MUserIdModel userIdModel) {

        // A null context or model writes nothing, leaving any earlier value in place.
        if(ctx != null && userIdModel != null) {
            SpHelper.put(ctx, "user_id", JSON.toJSONString(userIdModel));
        }
    }

    public static void saveUserToken(Context context, MUserTokenModel userTokenModel) {

        if(context != null && userTokenModel != null) {
            SpHelper.put(context, "user_token", JSON.toJSONString(userTokenModel));
        }
    }

    public static boolean isLoggedIn(Context context) {

        // Only the token decides: a stored user id without a token still counts as logged out.
        return !TextUtils.isEmpty(UserSession.getToken(context));
    }

    public static String getToken(Context context) {

        MUserTokenModel m = UserSession.getUserTokenModel(context);

        // Returns null when the context is null, nothing is stored, or the parsed model has a null
        // employee_token.
        return m == null ? null : m.employee_token;
    }

    public static String getId(Context context) {

        MUserIdModel m = UserSession.getUserIdModel(context);

        return m == null ? null : m.id;
    }

    public static String getMerchantId(Context context) {

        // Reads the same stored model as getId, parsing the JSON again on each call.
        MUserIdModel m = getUserIdModel(context);

        return m == null ? null : m.merchant_id;
    }

    public static void clearUser(Context ctx) {

        // The two keys are removed by separate apply calls, and afterwards both are gone.
        removeUserToken(ctx);

        removeUserId(ctx);
    }

    public static MUserTokenModel getUserTokenModel(Context ctx) {

        MUserTokenModel userTokenModel = null;

        if (ctx != null) {
            // The empty String default makes SpHelper use getString. A missing key then yields "",
            // which maps to null without parsing.
            String userToken = (String) SpHelper.get(ctx, "user_token", "");

            userTokenModel = TextUtils.isEmpty(userToken) ? null :
                    JSON.parseObject(userToken, MUserTokenModel.class);
        }

        return userTokenModel;
    }

    public static void removeUserToken(Context ctx) {

        if (ctx != null) {
            SpHelper.remove(ctx, "user_token");
        }
    }

    public static MUserIdModel getUserIdModel(Context ctx) {

        MUserIdModel userIdModel = null;

        if (ctx != null) {
            String userId = (String) SpHelper.get(ctx, "user_id", "");

            userIdModel = TextUtils.isEmpty(userId) ? null :
                    JSON.parseObject(userId, MUserIdModel.class);
        }

        return userIdModel;
    }

    public static void removeUserId(Context ctx) {

        if (ctx != null) {
            SpHelper.remove(ctx, "user_id");
        }
    }
}
