/*
 * Serializable holder of eleven public fields with no logic: four are int (incr_id, version_code,
 * release_type, release_status) and seven are String.
 */
package com.sina.jr.newshare.lib.model.upgrade;

import com.sina.jr.newshare.lib.model.JRBaseModel;

public class MAppUpgradeModel extends JRBaseModel {

    public int incr_id;
    public String platform_type;
    public String app_name;
    public String version_name;
    public String version_title;
    public int version_code;
    public String version_desc;
    public String app_address;
    public String app_size;
    public int release_type;
    public int release_status;
}
