package com.norsato.photoeditor.beautyedit;

import android.graphics.PointF;

/**
 * One face landmark: its position on the bitmap and the detector's point number.
 */
public class Landmark {
    private PointF position;
    private int index;

    public Landmark(PointF position, int index) {
        this.position = position;
        this.index = index;
    }

    public PointF getPosition() {
        return position;
    }
}
