package com.contrarywind.interfaces;

/**
 * Stand-in for Android-PickerView (not served by any registry here): an option that a picker shows
 * by its text.
 */
public interface IPickerViewData {

    String getPickerViewText();
}
