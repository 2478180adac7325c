/*
 * Wraps Luban to compress one image into a given directory, with the outcome reported to the
 * listener. Also deletes a single file by path.
 */
package com.sina.jr.newshare.lib.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImageCompressor {

    /**
     * 压缩图片
     */
    public static void compress(Context context, String path, String cacheDir, OnCompressListener callback) {

        // On invalid input the method returns without ever calling the listener.
        if (context != null && !TextUtils.isEmpty(path) && !TextUtils.isEmpty(cacheDir)) {

            // ignoreBy(100) sets Luban's size threshold below which a file is not compressed.
            // launch runs in the background, so results arrive only through callback.
            Luban.with(context)
                    .load(path)
                    .ignoreBy(100)
                    .setTargetDir(cacheDir)
                    .setCompressListener(callback)
                    .launch();
        }
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(String path) {

        boolean result = false;

        if (!TextUtils.isEmpty(path)) {

            File file = new File(path);

            // A directory or missing path returns false without any delete attempt.
            if (file.exists() && file.isFile()) {
                result = file.delete();
            }
        }

        return result;
    }
}
