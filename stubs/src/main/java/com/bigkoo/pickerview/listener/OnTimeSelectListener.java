package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Stand-in for Android-PickerView (not served by any registry here): told the chosen date when a
 * time picker is confirmed.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
