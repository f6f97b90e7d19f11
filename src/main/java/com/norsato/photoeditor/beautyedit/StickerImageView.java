/*
 * Sticker overlay with a white frame while chosen: the constructor sizes and places it by margins,
 * a touch selects it, drags move the margins by raw-screen deltas, and disableAll clears the
 * frame.
 */
package com.norsato.photoeditor.beautyedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A sticker for a FrameLayout: its image's top-left sits at (x, y) of the layout, with
 * extraPadding of room around it where a frame shows while the sticker is chosen. It starts
 * chosen; a touch chooses it and drags it.
 */
public class StickerImageView extends ImageView {
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private boolean chosen = true;
    private float lastX, lastY;

    public StickerImageView(Context context, int x, int y, Bitmap bitmap, int extraPadding) {
        super(context);
        // Padding is half the extra room per side; with extraPadding 20 the view is bitmap plus 20
        // wide with 10 on each side, but an odd 21 gives 10 per side and FIT_XY stretches the
        // image 1 pixel.
        int half = extraPadding / 2;
        setPadding(half, half, half, half);
        setScaleType(ScaleType.FIT_XY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                bitmap.getWidth() + extraPadding, bitmap.getHeight() + extraPadding);
        // Subtracting the padding puts the image's top-left, not the frame's, at (x, y).
        params.leftMargin = x - half;
        params.topMargin = y - half;
        setLayoutParams(params);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Kept so getImageBitmap returns the bitmap last set, including the one from the
        // constructor.
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** Back to the normal state: no frame. */
    public void disableAll() {
        chosen = false;
        invalidate();
    }

    /**
     * Requires the sticker to be attached to a parent ViewGroup.
     */
    public void removeSticker() {
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            chosen = true;
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            // Raw screen coordinates are used because the view moves under the finger, so
            // view-relative ones would drift with it.
            params.leftMargin += Math.round(event.getRawX() - lastX);
            params.topMargin += Math.round(event.getRawY() - lastY);
            setLayoutParams(params);
        }
        // Recorded on every event, DOWN included, so the first MOVE measures from where the touch
        // began.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Consuming DOWN is what keeps the MOVE events coming.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chosen) {
            // The frame traces the padded edge around the image, inside the extra room.
            canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom(), framePaint);
        }
    }
}
