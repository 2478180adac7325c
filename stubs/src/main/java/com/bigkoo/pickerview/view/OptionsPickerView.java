package com.bigkoo.pickerview.view;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Stand-in for Android-PickerView (not served by any registry here): an options picker whose rows
 * are a NumberPicker (tag "options1") showing each option's getPickerViewText(). Only the first
 * level is shown; confirm reports its index with options2 and options3 as 0.
 */
public class OptionsPickerView<T> extends BasePickerView {

    public static final String TAG_OPTIONS1 = "options1";

    private static final float TEXT_SIZE_SP = 18;
    private static final int VISIBLE_ROWS = 3;

    private List<T> options1Items;
    private NumberPicker wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    /** The second and third levels are not shown by this stand-in. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items,
                          List<List<List<T>>> options3Items) {
        this.options1Items = options1Items;
    }

    @Override
    protected View createContentView() {
        wheel = new NumberPicker(mPickerOptions.context);
        wheel.setTag(TAG_OPTIONS1);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        int size = options1Items == null ? 0 : options1Items.size();
        if (size > 0) {
            String[] texts = new String[size];
            for (int i = 0; i < size; i++) {
                T item = options1Items.get(i);
                texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                        : String.valueOf(item);
            }
            wheel.setMinValue(0);
            wheel.setDisplayedValues(texts);
            wheel.setMaxValue(size - 1);
            wheel.setValue(0);
        }
        // Each row is lineSpacingMultiplier times the text's height.
        float textHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                mPickerOptions.context.getResources().getDisplayMetrics());
        wheel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (VISIBLE_ROWS * textHeight * mPickerOptions.lineSpacingMultiplier)));
        return wheel;
    }

    @Override
    protected void returnData() {
        if (mPickerOptions.optionsSelectListener != null && options1Items != null && !options1Items.isEmpty()) {
            // The view argument is always null here, where the library's OptionsPickerView passes
            // the button that was clicked.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0, null);
        }
    }
}
