/*
 * Scales bitmaps toward a fixed 960×640 target. For portrait input the target is turned to
 * 640×960. convertSize scales so the image just covers the target, with one side matching and the
 * other at least as large, and returns null when the input is below a minimum size.
 * convertTotalSize only shrinks, capping the pixel count at 960×640. Whenever a different bitmap
 * is returned, the input has been recycled, so callers must switch to the returned one.
 */
package com.gardanex.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.IOException;

public class PicConvert {
    /**
     * Target size for landscape input; portrait input is compared against it with width and height
     * swapped.
     */
    private static int baseWidth = 960;
    private static int baseHeight = 640;
    /**
     * Smallest landscape size convertSize still scales up; the check passes if either side reaches
     * its limit.
     */
    private static int miniWidth = 854;
    private static int miniHeight = 480;
    private static int ratio = 60;
    private static final String TAG = "PicConvert";

    public static Bitmap convertSize(Bitmap bitmap) throws IOException {
        float imgWidth = bitmap.getWidth();
        float imgHeight = bitmap.getHeight();
        Log.i(TAG, "the source size:" + imgWidth + "*" + imgHeight);
        // Square input takes the landscape branch, since the test is height <= width.
        if (imgHeight <= imgWidth) {
            if (imgWidth < baseWidth || imgHeight < baseHeight) {
                // Example: 900×500 is below 960×640, but 900 ≥ 854, so scale = max(960/900,
                // 640/500) = 1.28 and the result is 1152×640.
                if (imgWidth >= miniWidth || imgHeight >= miniHeight) {
                    float widthScale = baseWidth / imgWidth;
                    float heightScale = baseHeight / imgHeight;
                    float scale = widthScale > heightScale ? widthScale : heightScale;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, (int) imgWidth, (int) imgHeight, matrix, true);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return newbm;
                }
                // Both sides are under the minimum, e.g. 800×400: nothing is created and the input
                // is left as it is.
                return null;
            }
            // Both sides are at or above the target, so the larger ratio gives the smallest shrink
            // that still covers 960×640. Example: 1920×1080 gives max(0.5, 0.593) = 0.593, about
            // 1138×640.
            float widthScale = baseWidth / imgWidth;
            float heightScale = baseHeight / imgHeight;
            float scale2 = widthScale > heightScale ? widthScale : heightScale;
            Matrix matrix2 = new Matrix();
            matrix2.postScale(scale2, scale2);
            Bitmap newbm2 = Bitmap.createBitmap(bitmap, 0, 0, (int) imgWidth, (int) imgHeight, matrix2, true);
            // At scale 1 an immutable bitmap comes back as it is, and stays in use.
            if (newbm2 != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return newbm2;
        } else if (imgWidth < baseHeight || imgHeight < baseWidth) {
            if (imgWidth >= miniHeight || imgHeight >= miniWidth) {
                float sourceImageWidth = imgWidth;
                float sourceImageHeight = imgHeight;
                float scale_h_w = baseHeight / sourceImageWidth;
                float scale_w_h = baseWidth / sourceImageHeight;
                float scale3 = scale_h_w > scale_w_h ? scale_h_w : scale_w_h;
                Matrix matrix3 = new Matrix();
                matrix3.postScale(scale3, scale3);
                Bitmap newbm3 = Bitmap.createBitmap(bitmap, 0, 0, (int) sourceImageWidth, (int) sourceImageHeight, matrix3, true);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                return newbm3;
            }
            return null;
        } else {
            float sourceImageHeight2 = imgHeight;
            float sourceImageWidth2 = imgWidth;
            float scale_h_w2 = baseHeight / sourceImageWidth2;
            float scale_w_h2 = baseWidth / sourceImageHeight2;
            float scale4 = scale_h_w2 > scale_w_h2 ? scale_h_w2 : scale_w_h2;
            Matrix matrix4 = new Matrix();
            matrix4.postScale(scale4, scale4);
            Bitmap newbm4 = Bitmap.createBitmap(bitmap, 0, 0, (int) sourceImageWidth2, (int) sourceImageHeight2, matrix4, true);
            if (newbm4 != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return newbm4;
        }
    }

    /**
     * Shrinks images larger than 960×640 = 614,400 pixels by the square root of the area ratio,
     * keeping the aspect ratio. Smaller images come back unchanged and not recycled.
     */
    public static Bitmap convertTotalSize(Bitmap bitmap) throws IOException {
        float threshold = baseWidth * baseHeight;
        float imgWidth = bitmap.getWidth();
        float imgHeight = bitmap.getHeight();
        Log.i(TAG, "the source size:" + imgWidth + "*" + imgHeight);
        float imgArea = imgWidth * imgHeight;
        if (imgArea > threshold) {
            // Example: 1920×1080 has 2,073,600 pixels, so scale = sqrt(614400 / 2073600) ≈ 0.544,
            // giving about 1045×588.
            float scale = (float) Math.sqrt(threshold / imgArea);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, (int) imgWidth, (int) imgHeight, matrix, true);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = newbm;
        }
        Log.i(TAG, "the source size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        return bitmap;
    }
}
