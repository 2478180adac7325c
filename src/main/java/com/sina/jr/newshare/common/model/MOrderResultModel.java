/*
 * Holds an order number, identity and contact fields, and three identity card image values, all as
 * strings.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MOrderResultModel extends JRBaseModel {

    public String imei;
    public String card_num;
    public String order_num;
    public String name;
    public String telphone;

    //保存结果的返回的图片
    public String idcard_hand;
    public String idcard_negative;
    public String idcard_main;

}
