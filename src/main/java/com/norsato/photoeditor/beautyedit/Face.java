package com.norsato.photoeditor.beautyedit;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * One found face: its box and dlib's 68 landmarks, picked by their place in the list. "Left" and
 * "right" are the sides of the image. With fewer landmarks than a getter needs, it throws.
 */
public class Face {
    private final List<Landmark> landmarks;
    private final int[] faceRects;

    public Face(List<Landmark> landmarks, int[] faceRects) {
        this.landmarks = landmarks;
        this.faceRects = faceRects;
    }

    /** Points 36-41: outer corner, upper lid, inner corner (index 3), lower lid. */
    public List<Landmark> getLeftEyeLandmarks() {
        return points(36, 37, 38, 39, 40, 41);
    }

    /** Points 42-47: inner corner (index 0), upper lid, outer corner, lower lid. */
    public List<Landmark> getRightEyeLandmarks() {
        return points(42, 43, 44, 45, 46, 47);
    }

    /** The upper jaw line by the ear, from below the lobe (index 0) up to the temple: 2, 1, 0. */
    public List<Landmark> getLeftSlimLandmarks() {
        return points(2, 1, 0);
    }

    /** The same on the other side: 14, 15, 16. */
    public List<Landmark> getRightSlimLandmarks() {
        return points(14, 15, 16);
    }

    public Rect getFaceRect() {
        return new Rect(faceRects[0], faceRects[1], faceRects[2], faceRects[3]);
    }

    private List<Landmark> points(int... indexes) {
        List<Landmark> list = new ArrayList<>();
        for (int i : indexes) {
            list.add(landmarks.get(i));
        }
        return list;
    }
}
