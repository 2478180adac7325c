/*
 * Carries an uploaded image value, its identity type and an MIDCardResultModel of card fields.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MImageUploadResultModel extends JRBaseModel {
    public String identityType;
    public String image;
    public MIDCardResultModel identityData;
}
