/*
 * One refund record: the money, description and step fields (apply, accept, success, fail, cancel)
 * are strings, and status is an int that stays 0 when unset.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MRefundDetailModel extends JRBaseModel {

    public String refund_desc;
    public String order_num;
    public String refund_no;
    public String refund_money;
    public String refund_apply;
    public String refund_accept;
    public String refund_success;
    public String refund_fail;
    public String refund_cancel;
    public String refund_fail_desc;
    public int status;
}
