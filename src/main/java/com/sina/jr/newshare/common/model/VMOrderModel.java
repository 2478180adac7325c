/*
 * Holds one order row for display: a name, an int status, the status button's text, and the order
 * number, phone and creation date as strings.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class VMOrderModel extends JRBaseModel{
    public String name;
    public int orderStatus;
    public String orderStatusBtn;
    public String orderNumber;
    public String phoneNumber;
    public String createDate;

    /**
     * The five string parameters are stored in the order given, so passing two of them in the
     * wrong order mixes up fields without any error.
     */
    public VMOrderModel(String name, int orderStatus, String orderStatusBtn, String orderNumber, String phoneNumber, String createDate) {
        this.name = name;
        this.orderStatus = orderStatus;
        this.orderStatusBtn = orderStatusBtn;
        this.orderNumber = orderNumber;
        this.phoneNumber = phoneNumber;
        this.createDate = createDate;
    }
}
