/*
 * Serializable holder of two public String fields, merchant_id and id.
 */
package com.sina.jr.newshare.lib.model.user;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MUserIdDetailModel extends JRBaseModel {

    public String merchant_id;
    public String id;
}
