package com.sina.jr.newshare.common.ui.base;

import com.sina.jr.newshare.lib.ui.fragment.BaseFragment;

/**
 * Abstract dialog base that adds nothing to BaseFragment by itself.
 */
public abstract class BaseDialog extends BaseFragment {

}
