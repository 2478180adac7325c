/*
 * Order fields for display that overlap MOrderDetailModel but add contract_price and c_time, and
 * leave out the IMEI, image and employee account fields. status, channel and pay_stages are ints,
 * while prices stay strings.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MShowOrderDetailModel extends JRBaseModel {
    public String contract_price;
    public String active_activename;
    public int status;
    public String device_device_name;
    public String card_num;
    public String price;
    public String name;
    public String store_name;
    public String contract_name;
    public int channel;
    public String telphone;
    public String order_num;
    public int pay_stages;
    public String employee_name;
    public String c_time;
}
