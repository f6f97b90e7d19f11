/*
 * Stand-in for dlib's face landmark detector (a native library and a 68-point model, neither of
 * which can be had here). It finds the face as the bounding box of the skin-toned pixels and lays
 * one fixed average-face layout of 68 points, in dlib's numbering, over that box. See README.
 */
package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PeopleDet {

    /**
     * The average face, as fractions of the face box: x, y for points 0 to 67. Jaw 0-16 runs from
     * the image's left round the chin, brows 17-26, nose 27-35, eyes 36-41 and 42-47, outer lips
     * 48-59, inner lips 60-67.
     */
    private static final float[] LAYOUT = new float[68 * 2];

    static {
        for (int i = 0; i <= 16; i++) {
            double t = Math.PI * i / 16;
            put(i, (float) (0.5 - 0.5 * Math.cos(t)), (float) (0.4 + 0.6 * Math.sin(t)));
        }
        for (int k = 0; k < 5; k++) {
            float y = (float) (0.33 - 0.04 * Math.sin(Math.PI * k / 4));
            put(17 + k, 0.15f + 0.075f * k, y);
            put(22 + k, 0.55f + 0.075f * k, y);
        }
        float[] rest = {
                // nose bridge 27-30, nostrils 31-35
                0.5f, 0.42f, 0.5f, 0.49f, 0.5f, 0.56f, 0.5f, 0.63f,
                0.42f, 0.67f, 0.46f, 0.68f, 0.5f, 0.69f, 0.54f, 0.68f, 0.58f, 0.67f,
                // eyes 36-41 and 42-47, each from its outer or inner corner clockwise
                0.2f, 0.44f, 0.26f, 0.41f, 0.34f, 0.41f, 0.4f, 0.44f, 0.34f, 0.47f, 0.26f, 0.47f,
                0.6f, 0.44f, 0.66f, 0.41f, 0.74f, 0.41f, 0.8f, 0.44f, 0.74f, 0.47f, 0.66f, 0.47f,
                // outer lips 48-59
                0.34f, 0.8f, 0.39f, 0.77f, 0.45f, 0.755f, 0.5f, 0.765f, 0.55f, 0.755f, 0.61f, 0.77f,
                0.66f, 0.8f, 0.61f, 0.85f, 0.55f, 0.87f, 0.5f, 0.875f, 0.45f, 0.87f, 0.39f, 0.85f,
                // inner lips 60-67
                0.37f, 0.8f, 0.45f, 0.785f, 0.5f, 0.79f, 0.55f, 0.785f, 0.63f, 0.8f, 0.55f, 0.825f,
                0.5f, 0.83f, 0.45f, 0.825f
        };
        System.arraycopy(rest, 0, LAYOUT, 27 * 2, rest.length);
    }

    private static void put(int index, float x, float y) {
        LAYOUT[index * 2] = x;
        LAYOUT[index * 2 + 1] = y;
    }

    public PeopleDet() {
    }

    /** Skin tone on RGB: red leads, with enough spread between the channels. */
    static boolean isSkin(int color) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        int max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b;
    }

    /**
     * Returns one face for the skin-toned area of the bitmap, or an empty list when it has none.
     * Throws when no model file is at modelPath, as the real detector fails without its model.
     */
    public List<VisionDetRet> detBitmapFace(Bitmap bitmap, String modelPath) {
        if (modelPath == null || !new File(modelPath).isFile()) {
            throw new IllegalStateException("no landmark model at " + modelPath);
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        List<VisionDetRet> faces = new ArrayList<VisionDetRet>();
        if (right < 0) {
            return faces;
        }
        ArrayList<Point> points = new ArrayList<Point>();
        for (int i = 0; i < 68; i++) {
            points.add(new Point(Math.round(left + LAYOUT[i * 2] * (right - left)),
                    Math.round(top + LAYOUT[i * 2 + 1] * (bottom - top))));
        }
        faces.add(new VisionDetRet(left, top, right, bottom, new FaceLandmark(points)));
        return faces;
    }
}
