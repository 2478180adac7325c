/*
 * Serializable pair of a title string and a selected flag, both set by the constructor.
 */
package com.sina.jr.newshare.lib.model;

/**
 * 支持的付款方式选择模型类
 */
public class PaymentSelectModel extends JRBaseModel {

    public String title;
    public boolean isSelected;

    public PaymentSelectModel(String title, boolean selected) {
        this.title = title;
        isSelected = selected;
    }
}
