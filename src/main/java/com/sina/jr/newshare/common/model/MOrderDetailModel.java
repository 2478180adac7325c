/*
 * Full record of one order: mid, channel, status, pay_stages and profited are ints, while every
 * other field, price included, is a string. An int field that is never set stays 0, so 0 cannot be
 * told apart from a missing value.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MOrderDetailModel extends JRBaseModel {

    public String employee_alipay_account;
    public String active_activename;
    public String device_device_name;
    public String store_name;
    public String imei;
    public String card_num;
    public String idcard_negative;
    public String idcard_main;
    public String order_num;
    public String employee_code;
    public String name;
    public int mid;
    public String complement_img;
    public String contract_name;
    public String idcard_hand;
    public String ngcrm;
    public int channel;
    public int status;
    public String employee_name;
    /**
     * pay_stages is an int here, while contract_stages and the stage fields of OrderModel are
     * strings.
     */
    public int pay_stages;
    public int profited;
    public String price;
    public String telphone;
    public String contract_stages;
}
