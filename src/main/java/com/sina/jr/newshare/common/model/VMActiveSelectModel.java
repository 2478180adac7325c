/*
 * Pairs an MActiveDetailModel with a selection flag, in the same shape that GoodsSelectModel gives
 * device records.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class VMActiveSelectModel extends JRBaseModel {
    public MActiveDetailModel data;
    public boolean isSelected;

    public VMActiveSelectModel(MActiveDetailModel data, boolean isSelected) {
        this.data = data;
        this.isSelected = isSelected;
    }
}
