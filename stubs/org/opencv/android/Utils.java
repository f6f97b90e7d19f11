package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Stands in for OpenCV's Android-only org.opencv.android.Utils (its natives exist only for
 * Android): copies the pixels between an ARGB_8888 bitmap and an RGBA CV_8UC4 Mat.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows();
        // Only CV_8UC4 Mats pass this check in this stub, unlike OpenCV's matToBitmap, which also
        // takes CV_8UC1 and CV_8UC3 Mats.
        if (mat.type() != CvType.CV_8UC4 || w != bmp.getWidth() || h != bmp.getHeight()) {
            throw new IllegalArgumentException("needs a CV_8UC4 Mat of the bitmap's size");
        }
        byte[] rgba = new byte[w * h * 4];
        mat.get(0, 0, rgba);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = (rgba[4 * i + 3] & 0xFF) << 24 | (rgba[4 * i] & 0xFF) << 16
                    | (rgba[4 * i + 1] & 0xFF) << 8 | (rgba[4 * i + 2] & 0xFF);
        }
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
