/*
 * Accepts a phone number only when it is exactly eleven digits, with no sign, space or country
 * code; null and empty input give false.
 */
package com.sina.jr.newshare.lib.util;

import android.text.TextUtils;

public class PhoneValidator {

    /**
     * 验证手机号
     */
    public static boolean isValidPhone(String phone) {

        boolean valid = false;

        if (!TextUtils.isEmpty(phone)) {

            if (phone.matches("^\\d{11}$")) {
                valid = true;
            }
        }

        return valid;
    }
}
