/*
 * Helpers shared by the order detail and refund tests: making an order for a fixed customer,
 * reading an order's status from the backend, reading the latest toast, clicking with a pause, and
 * finding a showing dialog fragment by type.
 */
package com.sina.jr.newshare.module.order.detail;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sina.jr.newshare.module.main.MainTestBase;

import org.robolectric.shadows.ShadowToast;


/** Orders made through the stand-in the way step 2 makes them, and small view helpers; Main's Orders tab as in its tests. */
abstract class DetailTestBase extends MainTestBase {

    static final String CUSTOMER = "13966661414";

    /** Creates an order of the logged-in employee (activity 1, contract 11, device 101); paid moves it to status 1. */
    String createOrder(String channel, String stages, boolean paid) throws Exception {
        // Passes CUSTOMER and a fixed name to the four-argument base method; channel and stages go
        // through unchanged as strings.
        String orderNum = createOrder(CUSTOMER, "测试客户", channel, stages);
        if (paid) {
            pay(orderNum);
        }
        return orderNum;
    }

    static Object status(String orderNum) {
        return backend.order(orderNum).get("status");
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(View v) {
        v.performClick();
        // Each click advances 600 ms so that work queued by the click has run before the caller
        // asserts.
        advance(600);
    }

    /** The showing dialog fragment of that type, or null. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(AppCompatActivity a, Class<T> type) {
        // advance(10) first gives pending fragment transactions time to take effect.
        advance(10);
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // A fragment that is attached but whose dialog is null or no longer showing does not
            // count, so a dismissed dialog yields null.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return (T) f;
        }
        return null;
    }

    static View dialogView(DialogFragment d, int id) {
        return d.getView().findViewById(id);
    }
}
