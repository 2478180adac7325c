/*
 * Wraps Glide to load a URL into an ImageView at the image's full size. The request manager comes
 * from the most specific context type, so the load is tied to that activity when one is given.
 */
package com.sina.jr.newshare.lib.image;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * 图片加载封装
 */

public class ImageLoader {

    /**
     * FragmentActivity is tested before Activity because it is also an Activity. Any other
     * context, such as the application, uses the generic overload.
     */
    private static RequestManager getRequestManager(Context context) {

        return context instanceof FragmentActivity ? Glide.with((FragmentActivity) context) :
                (context instanceof Activity ? Glide.with((Activity) context) :
                        Glide.with(context));
    }

    public static void load(Context context, String url, ImageView imageView) {

        // A null context or view makes the call return without loading anything.
        if (context != null && imageView != null) {

            // SIZE_ORIGINAL on both sides stops Glide from downsampling to the view's bounds.
            RequestOptions requestOptions = new RequestOptions()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

            getRequestManager(context)
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }
}
