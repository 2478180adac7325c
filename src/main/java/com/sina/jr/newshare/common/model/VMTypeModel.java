/*
 * Pairs any object with an int type, so callers must cast data according to type.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class VMTypeModel extends JRBaseModel {
    public Object data;
    public int type;

    public VMTypeModel(Object data, int type) {
        this.data = data;
        this.type = type;
    }
}
