/*
 * Home tab whose only action is an order button that starts CreateOrderSCActivity. setupContent
 * hides the toolbar, then looks up the button before attaching the listener, because setListeners
 * uses that field.
 */
package com.sina.jr.newshare.module.main.home;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.sina.jr.newshare.R;
import com.sina.jr.newshare.common.ui.base.CommonBaseFragment;
import com.sina.jr.newshare.module.order.create.CreateOrderSCActivity;

public class HomeFragment extends CommonBaseFragment {

    private ImageView orderButton;

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    private void findViews() {
        orderButton = findView(R.id.iv_handle_order);
    }

    private void setListeners() {
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is read when the click happens, so the intent is built from whatever
                // the fragment is attached to at that moment.
                startActivity(CreateOrderSCActivity.createIntent(getContext()));
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.app_fragment_home;
    }

    @Override
    protected void setupContent() {
        setToolbarVisible(false);
        findViews();
        setListeners();
    }
}
