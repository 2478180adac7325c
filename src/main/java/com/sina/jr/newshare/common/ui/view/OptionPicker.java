/*
 * Shows a single-column wheel picker from the pickerview library and reports the index of the
 * chosen row. showPicker builds a styled OptionsPickerView, fills only its first level with the
 * given items, and passes the first-level index to the callback when the user confirms.
 */
package com.sina.jr.newshare.common.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.interfaces.IPickerViewData;
import com.sina.jr.newshare.R;

import java.util.List;

public class OptionPicker {

    public static <T extends IPickerViewData> void showPicker(Context context, String title,
                                                                   List<T> optionList,
                                                                   final Callback callback) {
        // A missing context or a null or empty list shows nothing, and the callback is never
        // invoked. The callback itself is not checked and must be non-null.
        if (context != null && optionList != null && !optionList.isEmpty()) {
            OptionsPickerView<T> pvOptions = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    callback.onOptionSelected(options1);
                }
            }).setTitleText(title).setTitleSize(14).setCancelColor(ContextCompat.getColor(context, R.color.grey_8c8c8c))
                    .setSubmitColor(ContextCompat.getColor(context, R.color.blue_5f88f8))
                    .setTitleColor(ContextCompat.getColor(context, R.color.blue_5f88f8)).setSubCalSize(13)
                    .setLineSpacingMultiplier(2.0F).build();
            // Null second and third levels keep the picker to one column, so options2 and options3
            // in the listener are not used.
            pvOptions.setPicker(optionList, null, null);
            pvOptions.show();
        }
    }

    public interface Callback {
        void onOptionSelected(int index);
    }
}
