/*
 * Passes image loads straight to ImageLoader.load with the same arguments and null handling.
 */
package com.sina.jr.newshare.lib.image;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoaderFacade {

    public static void load(Context context, String url, ImageView imageView) {

        ImageLoader.load(context, url, imageView);
    }
}
