/*
 * One timeline entry, with an int status and with description and date held as text, all set
 * through the constructor.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class VMRefundDetailTimelineModel extends JRBaseModel {
    public int status;
    public String describe;
    public String date;

    public VMRefundDetailTimelineModel(int status, String describe, String date) {
        this.status = status;
        this.describe = describe;
        this.date = date;
    }
}
