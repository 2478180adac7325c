/*
 * Extends BaseActivity without adding any behaviour of its own.
 */
package com.sina.jr.newshare.common.ui.base;

import com.sina.jr.newshare.lib.ui.activity.BaseActivity;

public class CommonBaseActivity extends BaseActivity {

}
