/*
 * One row of an order list, holding a subset of the order detail fields; MOrderListModel holds a
 * page of these rows.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MOrderItemsModel extends JRBaseModel {
    public int status;
    public String name;
    public String c_time;
    public String complement_img;
    public String order_num;
    public String telphone;
}
