/*
 * Wraps a single string field, qrcode, so that it can be parsed as its own model.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MQRCodeModel extends JRBaseModel {
    public String qrcode;
}
