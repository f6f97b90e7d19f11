package com.norsato.photoeditor.beautyedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.List;

/**
 * The blemish screen's photo view. In IMAGE mode it moves and zooms the photo; in DRAW mode a
 * single tap is reported with its point in the bitmap's own pixels. The spot patches are drawn
 * over the photo, and while before/after is held the original is shown instead.
 */
public class ImageViewSpotSingleTap extends ImageViewTouch {

    public enum TouchMode {IMAGE, DRAW}

    public interface OnTapListener {
        void onTap(float[] point, float zoom);
    }

    private TouchMode drawMode = TouchMode.DRAW;
    private int brushSize;
    private OnTapListener onTapListener;
    private List<Point> points;
    private List<Bitmap> spots;
    private List<Integer> sizes;
    private Bitmap original;
    private final GestureDetector tapDetector;

    public ImageViewSpotSingleTap(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }
        });
        // Quick taps on two spots are two taps, not a double tap.
        tapDetector.setOnDoubleTapListener(null);
    }

    public void setDrawMode(TouchMode mode) {
        drawMode = mode;
    }

    public TouchMode getDrawMode() {
        return drawMode;
    }

    /** With no brush (size 0) taps are not reported. */
    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (drawMode == TouchMode.IMAGE) {
            return super.onTouchEvent(event);
        }
        tapDetector.onTouchEvent(event);
        return true;
    }

    private void tap(float x, float y) {
        if (onTapListener == null || brushSize <= 0) {
            return;
        }
        Matrix toBitmap = new Matrix();
        getImageViewMatrix().invert(toBitmap);
        float[] point = {x, y};
        toBitmap.mapPoints(point);
        onTapListener.onTap(point, getScale());
    }

    /** Shows spots.get(i) centred on points.get(i), sizes.get(i) pixels wide, over the photo. */
    public void removeBlemish(boolean done, List<Path> paths, List<Point> points, List<Bitmap> spots, List<Integer> sizes) {
        this.points = points;
        this.spots = spots;
        this.sizes = sizes;
        invalidate();
    }

    /** While show is true the original is drawn instead of the edit. */
    public void isBeforeAndAfter(boolean show, Bitmap original) {
        this.original = show ? original : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.concat(getImageViewMatrix());
        if (original != null) {
            canvas.drawBitmap(original, 0, 0, null);
        } else if (spots != null) {
            for (int i = 0; i < spots.size(); i++) {
                Point p = points.get(i);
                float r = sizes.get(i) / 2f;
                canvas.drawBitmap(spots.get(i), null, new RectF(p.x - r, p.y - r, p.x + r, p.y + r), null);
            }
        }
        canvas.restore();
    }
}
