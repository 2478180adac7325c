/*
 * Builds QR code bitmaps with ZXing. The content is encoded into a size-by-size bit matrix. Each
 * set module is painted with a flat colour or the matching pixel of a scaled foreground image, and
 * unset modules get the background colour. An optional logo is then scaled into the centre.
 * createQrCode is the black-on-white form with fixed hints, and createStyledQrCode exposes every
 * option.
 */
package com.sina.jr.newshare.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码生成工具
 */

public class QrCodeGenerator {

    /**
     * 缩放合并
     *
     * @param qrCode    原二维码
     * @param logo      logo小图
     * @param logoRatio logo占二维码的比例，如0.2
     */
    private static Bitmap overlayLogo(Bitmap qrCode, Bitmap logo, float logoRatio) {

        // Unless both bitmaps are given, the QR bitmap passed in is returned unchanged.
        Bitmap bitmap = qrCode;

        if (qrCode != null && logo != null) {

            // A ratio outside 0 to 1 falls back to 0.2; a ratio of exactly 0 is kept and draws the
            // logo at zero size.
            if (logoRatio < 0.0f || logoRatio > 1.0f) {
                // logo占比默认20%
                logoRatio = 0.2f;
            }

            int qrCodeWidth = qrCode.getWidth();
            int qrCodeHeight = qrCode.getHeight();

            int logoWidth = logo.getWidth();
            int logoHeight = logo.getHeight();

            bitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrCode, 0, 0, null);
            // The canvas is scaled about its centre, and the logo is drawn centred in unscaled
            // coordinates, so its middle lands on the QR centre. With a 400 px code, a 100 px logo
            // and ratio 0.2, the scale is 0.8; the logo drawn at 150..250 ends up at 160..240,
            // which is 80 px wide, or 0.2 of 400.
            canvas.scale(qrCodeWidth * logoRatio / logoWidth, qrCodeHeight * logoRatio / logoHeight,
                    qrCodeWidth / 2, qrCodeHeight / 2);
            canvas.drawBitmap(logo,
                    qrCodeWidth / 2 - logoWidth / 2, qrCodeHeight / 2 - logoHeight / 2,
                    null);
        }

        return bitmap;
    }

    /**
     * 生成二维码
     *
     * @param content 原二维码内容
     * @param size    二维码边长
     */
    public static Bitmap createQrCode(String content, int size) {
        // No foreground image and no logo are passed, so only the two colours fill the code, and
        // the 0.0 ratio is never read.
        return createStyledQrCode(content, size,
                "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE,
                null,
                null, 0.0f);
    }

    /**
     * 生成二维码
     *
     * @param content         内容
     * @param size            二维码边长
     * @param characterSet    编码
     * @param errCorrectLevel 容错等级
     * @param margin          边距
     * @param foreColor       前景色
     * @param backColor       背景色
     * @param fgBitmap        前景图
     * @param logo            logo中心图
     * @param logoRatio       logo占二维码的比例，如0.2
     * @return 二维码
     */
    public static Bitmap createStyledQrCode(String content, int size,
                                            String characterSet, String errCorrectLevel, String margin,
                                            int foreColor, int backColor,
                                            Bitmap fgBitmap,
                                            Bitmap logo, float logoRatio) {
        Bitmap bitmap = null;

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (size <= 0) {
            return null;
        }

        try {

            // Hints are passed as strings, and an empty or null argument leaves that hint to
            // ZXing's own default.
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            //约定字符編碼类型
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            //设置容错等级
            if (!TextUtils.isEmpty(errCorrectLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errCorrectLevel);
            }
            //设置边距
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            //生成二维码矩阵信息
            QRCodeWriter writer = new QRCodeWriter();
            // encode throws WriterException when the content cannot be encoded; the catch then
            // leaves bitmap null.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            if (fgBitmap != null) {
                //缩放前景图
                fgBitmap = Bitmap.createScaledBitmap(fgBitmap, size, size, false);
            }

            // Row-major layout: module x=5, y=2 at size 300 goes to index 2*300+5 = 605.
            int[] pixels = new int[size * size];

            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {

                    if (bitMatrix.get(x, y)) {

                        if (fgBitmap != null) {
                            pixels[y * size + x] = fgBitmap.getPixel(x, y);
                        } else {
                            // 绑定自定义的颜色
                            pixels[y * size + x] = foreColor;
                        }
                    } else {
                        // 背景色
                        pixels[y * size + x] = backColor;
                    }
                }
            }

            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // A stride of size matches the row-major layout that pixels was filled in.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

            if (logo != null) {
                // overlayLogo returns a new bitmap, which replaces the plain one as the result.
                bitmap = overlayLogo(bitmap, logo, logoRatio);
            }

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
}
