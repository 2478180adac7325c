/*
 * Gives the first len characters of a text a colour and an absolute size for display.
 */
package com.sina.jr.newshare.common.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

public class TextStyler {

    public static Spanned styleText(String text, int len, int color, int textSize) {
        SpannableString spannableString = null;
        // Returns null, not an empty span, for null or empty text, so callers must handle null.
        if (TextUtils.isEmpty(text)) return spannableString;
        spannableString = new SpannableString(text);
        // len must lie within 0 and the text length, or setSpan throws; textSize is in pixels, as
        // AbsoluteSizeSpan(int) takes pixels. The inclusive flags extend the style to text
        // inserted at either edge.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(textSize), 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }
}
