/*
 * One device record in which every field is a string; GoodsSelectModel pairs it with a selection
 * flag.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MDeviceDetailModel extends JRBaseModel {

    public String c_time;
    public String u_time;
    public String id;
    public String device_name;
    public String img;
    public String type;
    public String activeid;
}
