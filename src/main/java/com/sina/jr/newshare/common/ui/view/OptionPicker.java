package com.sina.jr.newshare.common.ui.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.f.b;
import com.sina.jr.newshare.R;

import java.util.List;

public class OptionPicker {

    /**
     * Does nothing for a null context or a null or empty list.
     */
    public static <T extends com.contrarywind.b.a> void showPicker(Context context, String title,
                                                                   List<T> optionList,
                                                                   final Callback callback) {
        if (context != null && optionList != null && !optionList.isEmpty()) {
            b pvOptions = new com.bigkoo.pickerview.b.a(context, new e() {
                @Override
                public void a(int options1, int option2, int options3, View v) {
                    // Only the first-level index is reported. callback is called without a null
                    // check, so it must be non-null.
                    callback.onOptionSelected(options1);
                }
            }).a(title).e(14).c(ContextCompat.getColor(context, R.color.grey_8c8c8c))
                    .b(ContextCompat.getColor(context, R.color.blue_5f88f8))
                    .a(ContextCompat.getColor(context, R.color.blue_5f88f8)).d(13).a(2.0F).a();
            // Only the first level gets options; the other two are passed as null.
            pvOptions.a(optionList, null, null);
            pvOptions.d();
        }
    }

    public interface Callback {
        void onOptionSelected(int index);
    }
}
