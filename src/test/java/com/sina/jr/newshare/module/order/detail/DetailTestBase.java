package com.sina.jr.newshare.module.order.detail;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.sina.jr.newshare.AppTestBase;
import com.sina.jr.newshare.common.api.RequestApi;
import com.sina.jr.newshare.lib.network.jr.TypedCallback;
import com.sina.jr.newshare.lib.util.UserSession;

import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/** Orders made through the stand-in the way step 2 makes them, and small view helpers. */
abstract class DetailTestBase extends AppTestBase {

    static final String CUSTOMER = "13966661414";

    /** Creates an order of the logged-in employee (activity 1, contract 11, device 101); paid moves it to status 1. */
    String createOrder(String channel, String stages, boolean paid) throws Exception {
        call(cb -> RequestApi.sendVerifyCode(app(), "test", CUSTOMER, "custom", cb));
        String code = backend.lastCode(CUSTOMER, "custom");
        String orderNum = (String) call(cb -> RequestApi.addOrder(app(), "test", UserSession.getId(app()),
                UserSession.getMerchantId(app()), "手机A 64G", "2388", channel, stages, "1", "11", "101", "",
                CUSTOMER, code, cb));
        call(cb -> RequestApi.addCustomOrder(app(), "test", orderNum, "测试客户", "110101199001011234", CUSTOMER,
                "order/0001_main.png", "order/0001_negative.png", "order/0001_hand.png", "860000000000099", code, cb));
        if (paid) {
            new URL(backend.paymentAddress(orderNum)).openStream().close();
        }
        return orderNum;
    }

    interface Call {
        @SuppressWarnings("rawtypes")
        void run(TypedCallback cb);
    }

    static Object call(Call call) {
        AtomicReference<Object> result = new AtomicReference<>();
        call.run(new TypedCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                result.set(o == null ? "" : o);
            }

            @Override
            public void onError(int error, String errorMsg) {
                result.set(new AssertionError(error + " " + errorMsg));
            }
        });
        waitUntil(() -> result.get() != null);
        if (result.get() instanceof AssertionError) throw (AssertionError) result.get();
        return result.get();
    }

    static Object status(String orderNum) {
        return backend.order(orderNum).get("status");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(View v) {
        v.performClick();
        advance(600);
    }

    /** The showing dialog fragment of that type, or null. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(AppCompatActivity a, Class<T> type) {
        advance(10);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return (T) f;
        }
        return null;
    }

    static View dialogView(DialogFragment d, int id) {
        return d.getView().findViewById(id);
    }
}
