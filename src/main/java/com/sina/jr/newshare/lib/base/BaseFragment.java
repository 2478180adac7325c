/*
 * Base fragment that records its class name and host activity on attach and drops the host on
 * detach. As a result, hostActivity is non-null only while the fragment is attached.
 */
package com.sina.jr.newshare.lib.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    protected String simpleName;
    protected FragmentActivity hostActivity;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        this.simpleName = this.getClass().getSimpleName();

        // Read after super.onAttach, by which point getActivity returns the host.
        this.hostActivity = this.getActivity();
    }

    @Override
    public void onDetach() {

        super.onDetach();

        this.hostActivity = null;
    }
}
