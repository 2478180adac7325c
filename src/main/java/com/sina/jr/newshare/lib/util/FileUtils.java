/*
 * File and URI helpers for photos. They build a URI for a path that can be given to other apps,
 * produce a fresh timestamped path under the public DCIM/Camera folder, and look up a media URI's
 * file path through the content resolver.
 */
package com.sina.jr.newshare.lib.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * 兼容android7
     */
    public static Uri getUriForFile(Context context, String path) {

        Uri uri = null;

        if (context != null && !TextUtils.isEmpty(path)) {

            File file = new File(path);

            // From Android 7, file URIs cannot be handed to other apps, so FileProvider supplies a
            // content URI. Its authority must match a provider declared in the manifest.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "com.sina.jr.changxianghui.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        }

        return uri;
    }

    /**
     * 在DCIM创建一个Camera文件夹，把拍的照片放到里面
     *
     * @return 本地路径
     */
    public static String createPhotoPath() {

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File localPath = new File(path.getAbsolutePath() + File.separator + "Camera");

        // mkdirs returns false when the folder already exists; the result is ignored, so an
        // existing folder is simply reused.
        localPath.mkdirs();

        // The name comes from the current time in milliseconds, so two calls within the same
        // millisecond return the same path.
        String name = "IMG_" + System.currentTimeMillis() + ".png";

        String filePath = localPath.getAbsolutePath() + File.separator + name;

        // Only the path is built; no file is created.
        return filePath;
    }

    /**
     * 根据uri获取文件的本地路径
     */
    public static String getPathFromUri(Context context, Uri uri) {

        String realPath = null;

        String[] proj = {MediaStore.Images.Media.DATA};

        // Queries only the DATA column. A null cursor leaves the path null.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);

        if (cursor != null) {

            int index = cursor.getColumnIndex(proj[0]);

            // No row or no data column (e.g. a file-provider uri) gives no path.
            if (cursor.moveToFirst() && index >= 0) {
                realPath = cursor.getString(index);
            }

            cursor.close();
        }

        return realPath;
    }
}
