package com.norsato.photoeditor.beautyActivity;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.Arrays;

import jsn.beautyplusmagicselfie.R;

/** Blurs the whole photo: a box blur whose radius in pixels is the seek bar's strength (0-20). */
public class BlurActivity extends MakeupActivity {
    private static final int BLUR_RESULT_CODE = 400;

    public BlurActivity() {
        super(R.layout.activity_blur, BLUR_RESULT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("Blur");
        watchStrength();
    }

    @Override
    Bitmap edit(int radius) {
        int w = sourceBitmap.getWidth(), h = sourceBitmap.getHeight();
        int[] pixels = new int[w * h], rows = new int[w * h];
        sourceBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, rows, w, h, radius, 1, w);
        boxBlur(rows, pixels, h, w, radius, w, 1);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with the radius pixels either side along its line (edges repeated):
     * lines lines of length n, neighbours step apart, lines lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int n, int lines, int radius, int step, int lineStep) {
        int[] sum = new int[4];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            Arrays.fill(sum, 0);
            for (int k = -radius; k <= radius; k++) {
                add(sum, in[base + Math.max(0, Math.min(n - 1, k)) * step], 1);
            }
            for (int i = 0; i < n; i++) {
                int pixel = 0;
                for (int c = 0; c < 4; c++) {
                    pixel |= sum[c] / (2 * radius + 1) << (c * 8);
                }
                out[base + i * step] = pixel;
                add(sum, in[base + Math.min(n - 1, i + radius + 1) * step], 1);
                add(sum, in[base + Math.max(0, i - radius) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        for (int c = 0; c < 4; c++) {
            sum[c] += sign * (pixel >>> (c * 8) & 0xFF);
        }
    }
}
