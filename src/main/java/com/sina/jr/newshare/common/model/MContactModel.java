/*
 * One page of MContactDetailModel items, with page number, page size, total items and total pages.
 */
package com.sina.jr.newshare.common.model;

import com.sina.jr.newshare.lib.model.JRBaseModel;

import java.util.List;

public class MContactModel extends JRBaseModel {

    public int current_page;
    public List<MContactDetailModel> items;
    public int page_size;
    public int total_count;
    public int total_page;
}
