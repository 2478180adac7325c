package com.sina.jr.newshare.common.ui.base;

import com.sina.jr.newshare.lib.ui.fragment.BaseFragment;

/**
 * Abstract fragment base of the main tabs that adds nothing to BaseFragment by itself.
 */
public abstract class CommonBaseFragment extends BaseFragment {

}
