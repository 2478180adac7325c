/*
 * Holds one record whose fields are all strings, price and stages included, so callers must parse
 * them before doing arithmetic; picker rows show name.
 */
package com.sina.jr.newshare.common.model;

import com.contrarywind.interfaces.IPickerViewData;
import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MContactDetailModel extends JRBaseModel implements IPickerViewData {

    public String u_time;
    public String c_time;
    public String id;
    public String activeid;
    public String price;
    public String stages;
    public String name;
    public String single;
    public String operator;
    public String status;

    @Override
    public String getPickerViewText() {
        return name;
    }
}
