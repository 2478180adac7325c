/*
 * Wraps a device record with a selection flag that is kept apart from the device data itself.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class GoodsSelectModel extends JRBaseModel {

    public MDeviceDetailModel model;
    public boolean isSelected;

    public GoodsSelectModel(MDeviceDetailModel model, boolean isSelected) {
        this.model = model;
        this.isSelected = isSelected;
    }
}
