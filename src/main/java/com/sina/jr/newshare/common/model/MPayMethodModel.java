/*
 * One payment method for a picker that shows name; support is an int array of the kind
 * PayStageFactory.buildStages takes to build stage options.
 */
package com.sina.jr.newshare.common.model;

import com.contrarywind.interfaces.IPickerViewData;
import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MPayMethodModel extends JRBaseModel implements IPickerViewData {

    public String id;
    public int[] support;//支持的期数
    public String channel;
    public String name;

    @Override
    public String getPickerViewText() {
        return name;
    }
}
