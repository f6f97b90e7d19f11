/*
 * Stand-in for GPUImage 1.4.0's colour-matrix filter, worked on the CPU: each colour (r, g, b, a
 * in 0..1) times the 4x4 matrix, where the matrix's n-th group of four gives output channel n,
 * mixed with the original colour by intensity and clamped, as the library's shader does. See README.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {
    private final float intensity;
    private final float[] colorMatrix;

    public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
        this.intensity = intensity;
        this.colorMatrix = colorMatrix;
    }

    @Override
    void apply(int[] pixels) {
        float[] in = new float[4];
        int[] out = new int[4];
        for (int p = 0; p < pixels.length; p++) {
            int c = pixels[p];
            in[0] = (c >> 16 & 0xFF) / 255f;
            in[1] = (c >> 8 & 0xFF) / 255f;
            in[2] = (c & 0xFF) / 255f;
            in[3] = (c >>> 24) / 255f;
            for (int n = 0; n < 4; n++) {
                float m = 0;
                for (int i = 0; i < 4; i++) {
                    m += in[i] * colorMatrix[4 * n + i];
                }
                float v = intensity * m + (1 - intensity) * in[n];
                out[n] = Math.round(Math.max(0f, Math.min(1f, v)) * 255);
            }
            pixels[p] = out[3] << 24 | out[0] << 16 | out[1] << 8 | out[2];
        }
    }
}
