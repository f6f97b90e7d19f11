package com.norsato.photoeditor.selficam;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The camera's 16 filters, in SelfiCamera.filter_names order, each a 4x4 colour matrix: the n-th
 * row gives output red, green, blue, alpha from the input's r, g, b, a; with opaque photos the
 * fourth column adds a constant (a lift or a fade).
 */
public class GPUImageFilterTools {

    private static final float[][] MATRICES = {
            {1.1f, 0, 0, 0.05f, 0, 0.95f, 0, 0.05f, 0, 0, 0.9f, 0.12f, 0, 0, 0, 1},          // 1977
            {1.1f, 0, 0, 0, 0, 1.1f, 0, 0.05f, 0, 0, 1.1f, 0.1f, 0, 0, 0, 1},                 // AMARO
            {0.5f, 0.5f, 0.1f, 0.05f, 0.3f, 0.6f, 0.1f, 0, 0.2f, 0.3f, 0.3f, 0, 0, 0, 0, 1},  // BRANNAN
            {0.9f, 0.1f, 0, 0.1f, 0.05f, 0.8f, 0.05f, 0.08f, 0, 0.1f, 0.6f, 0.05f, 0, 0, 0, 1}, // EARLYBIRD
            {1.2f, 0, 0, -0.05f, 0, 1.1f, 0, -0.05f, 0, 0, 0.9f, -0.05f, 0, 0, 0, 1},        // HEFE
            {0.9f, 0, 0, 0, 0, 1, 0, 0.02f, 0, 0, 1.2f, 0.05f, 0, 0, 0, 1},                   // HUDSON
            {0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 1}, // INKWELL
            {1.3f, -0.1f, -0.1f, -0.05f, -0.1f, 1.3f, -0.1f, -0.05f, -0.1f, -0.1f, 1.2f, -0.05f, 0, 0, 0, 1}, // LOMO
            {1.2f, 0.1f, 0, 0.05f, 0.05f, 0.9f, 0, 0.05f, 0, 0, 0.6f, 0, 0, 0, 0, 1},         // LORD KELVIN
            {1, 0, 0, 0.1f, 0, 0.9f, 0, 0.08f, 0, 0, 0.8f, 0.15f, 0, 0, 0, 1},                // NASHVILLE
            {1.05f, 0.05f, 0, 0.08f, 0, 1, 0.05f, 0.06f, 0, 0, 0.85f, 0.03f, 0, 0, 0, 1},     // RISE
            {0.8f, 0.1f, 0.05f, 0.08f, 0.05f, 0.8f, 0.05f, 0.08f, 0.05f, 0.05f, 0.8f, 0.1f, 0, 0, 0, 1}, // SIERRA
            {0.7f, 0.2f, 0.1f, 0, 0.15f, 0.6f, 0.1f, 0, 0.15f, 0.15f, 0.7f, 0.02f, 0, 0, 0, 1}, // SUTRO
            {1.1f, 0.1f, 0, 0.06f, 0, 0.85f, 0, 0.02f, 0, 0, 0.7f, 0, 0, 0, 0, 1},            // TOASTER
            {1.05f, 0.05f, 0, 0.04f, 0.02f, 0.98f, 0, 0.04f, 0, 0.02f, 0.85f, 0.06f, 0, 0, 0, 1}, // VALENCIAL
            {1.2f, 0, 0, -0.05f, 0, 1.1f, 0, 0, 0, 0, 0.7f, 0.15f, 0, 0, 0, 1},              // XPROLL
    };

    public void Applyeffects(int index, Context context, OnGpuImageFilterChosenListener listener) {
        listener.onGpuImageFilterChosenListener(createFilter(index));
    }

    /**
     * Each filter is a class of its own, since SelfiCamera.switchFilterTo swaps the camera's
     * filter only when the class changes.
     */
    private static GPUImageFilter createFilter(int index) {
        float[] m = MATRICES[index];
        switch (index) {
            case 0: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 1: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 2: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 3: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 4: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 5: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 6: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 7: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 8: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 9: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 10: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 11: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 12: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 13: return new GPUImageColorMatrixFilter(1.0f, m) { };
            case 14: return new GPUImageColorMatrixFilter(1.0f, m) { };
            default: return new GPUImageColorMatrixFilter(1.0f, m) { };
        }
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }
}
