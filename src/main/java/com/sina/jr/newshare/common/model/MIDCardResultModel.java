/*
 * Holds an identity card's text fields as strings; MImageUploadResultModel carries it as
 * identityData.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MIDCardResultModel extends JRBaseModel {
    public String name;
    public String sex;
    public String nation;
    public String birth;
    public String address;
    public String number;
}
