package com.bigkoo.pickerview.configure;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Stand-in for Android-PickerView (not served by any registry here): what a builder collects for
 * the picker it builds. A size or colour of 0 keeps the widget's default.
 */
public class PickerOptions {

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public String textContentTitle = "";
    public int textSizeTitle;
    public int textColorTitle;
    public int textSizeSubmitCancel;
    public int textColorCancel;
    public int textColorConfirm;
    public float lineSpacingMultiplier = 1.6F;

    public Calendar date;
    public Calendar startDate;
    public Calendar endDate;
}
