/*
 * Stand-in for GPUImage 1.4.0's base filter (the library draws through OpenGL ES, which this host
 * lacks). Like the library's own base filter it leaves the colours as they are. See README.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    /** Filters pixels (non-premultiplied ARGB) in place; the base filter changes nothing. */
    void apply(int[] pixels) {
    }
}
