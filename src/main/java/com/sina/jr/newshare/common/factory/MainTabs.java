/*
 * Supplies the main screen's three tabs as parallel arrays of grey icons, blue icons and title
 * strings, with builders for one tab view and for the tab fragments. Index i of every array and of
 * the fragment array describes the same tab, so adding, removing or reordering a tab means
 * changing all four together.
 */
package com.sina.jr.newshare.common.factory;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.module.main.home.HomeFragment;
import com.sina.jr.newshare.module.main.order.OrderListFragment;
import com.sina.jr.newshare.module.main.user.UserInfoFragment;

public class MainTabs {

    public static final int[] tabIconsGrey = new int[] {
            R.drawable.ic_tab_home_grey, R.drawable.ic_tab_order_grey, R.drawable.ic_tab_user_grey
    };

    public static final int[] tabIconsBlue = new int[] {
            R.drawable.ic_tab_home_blue, R.drawable.ic_tab_order_blue, R.drawable.ic_tab_user_blue
    };

    public static final int[] tabTitles = new int[] {
            R.string.app_home, R.string.app_order, R.string.app_user
    };

    /**
     * Inflating with a null parent means the layout root's own layout parameters are not applied
     * until the view is added to a container.
     */
    public static View createTabView(Context context, int imgId, int txtId) {
        View v = LayoutInflater.from(context).inflate(R.layout.app_lay_item_tab, null);
        ImageView iv = v.findViewById(R.id.iv_tab_image);
        TextView tv = v.findViewById(R.id.tv_tab_text);
        iv.setImageResource(imgId);
        tv.setText(txtId);
        return v;
    }

    /**
     * The array is fixed at three entries to match the three resource arrays above.
     */
    public static Fragment[] createTabFragments() {
        Fragment[] fragments = new Fragment[3];
        fragments[0] = HomeFragment.newInstance();
        fragments[1] = OrderListFragment.newInstance();
        fragments[2] = UserInfoFragment.newInstance();
        return fragments;
    }
}
