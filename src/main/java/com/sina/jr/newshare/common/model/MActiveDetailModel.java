/*
 * Holds one record whose fields are all strings; when it is used as a picker item, the picker
 * shows activename, so a null name gives a row with no text.
 */
package com.sina.jr.newshare.common.model;

import com.contrarywind.interfaces.IPickerViewData;
import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MActiveDetailModel extends JRBaseModel implements IPickerViewData {

    public String c_time;
    public String u_time;
    public String province;
    public String merid;
    public String activename;
    public String id;
    public String city;
    public String status;

    @Override
    public String getPickerViewText() {
        return activename;
    }
}
