/*
 * An order's fields, every one a string, including price, mid, channel, stages and ali_stages,
 * whereas MOrderDetailModel holds mid and channel as ints.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class OrderModel extends JRBaseModel {

    public String mid;
    public String channel;
    public String contract;
    public String price;
    public String activity;
    public String device;
    public String product_name;
    public String merchant_id;
    public String device_name;
    public String single;
    public String stages;
    public String ali_stages;
}
