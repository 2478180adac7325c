package com.sina.jr.newshare.lib.model.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.jr.newshare.lib.model.JRBaseModel;

import java.io.ByteArrayOutputStream;

public class BaseShareModel extends JRBaseModel {

    public String title;

    // Not serializable, so it is left out when the model is serialized.
    public transient Bitmap bitmap;

    public String description;

    public String url;

    public String content;

    public BaseShareModel() {
    }

    /**
     * Takes ownership of bm. The stored bitmap is decoded from a quality-100 JPEG copy, and bm is
     * recycled afterwards, so callers must not draw or reuse bm after this call. JPEG keeps no
     * alpha channel, so transparent areas do not survive the copy. A null bm leaves bitmap null.
     */
    public BaseShareModel(Bitmap bm) {
        if (bm != null) {
            //we copy the bm, then recycle the original bm.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            byte[] buff = out.toByteArray();
            this.bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
            bm.recycle();
        }
    }

    public BaseShareModel(String title, String description, String url, String content) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.content = content;
    }
}
