/*
 * Serializable holder of two public String fields, oid and employee_token.
 */
package com.sina.jr.newshare.lib.model.user;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MUserTokenModel extends JRBaseModel {

    public String oid;
    public String employee_token;
}
