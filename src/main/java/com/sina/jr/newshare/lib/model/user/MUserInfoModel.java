/*
 * Serializable holder of seventeen public fields with no logic: id, merchant_id and store_id are
 * int, and the other fourteen are String. Unlike MUserIdModel, merchant_id here is an int.
 */
package com.sina.jr.newshare.lib.model.user;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MUserInfoModel extends JRBaseModel {


    public String u_time;
    public String ec_name;
    public int id;
    public String c_time;
    public String address;
    public int merchant_id;
    public String ec_relation;
    public String name;
    public String ec_phone;
    public String image_back;
    public String code;
    public String phone;
    public String image_front;
    public String store_name;
    public int store_id;
    public String idcard;
    public String alipay_account;
}
