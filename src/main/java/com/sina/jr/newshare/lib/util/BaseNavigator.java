/*
 * Starts the system image picker or the camera through startActivityForResult, so the caller
 * receives the outcome in onActivityResult under its request code. openCamera first gets a new
 * file path from FileUtils and gives the camera a content URI for that file. It returns the path,
 * so the caller can read the photo once the result arrives.
 */
package com.sina.jr.newshare.lib.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

public class BaseNavigator {

    /**
     * 打开相册，选中的图片 uri 在 onActivityResult 的 data 里
     */
    public static void openGallery(Activity activity, int requestCode) {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开相机，照片写到新建的路径
     *
     * @return 照片的本地路径
     */
    public static String openCamera(Activity activity, int requestCode) {

        String path = FileUtils.createPhotoPath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(activity, path));
        // The write grant lets the camera app write to the URI returned by
        // FileUtils.getUriForFile.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);

        return path;
    }
}
