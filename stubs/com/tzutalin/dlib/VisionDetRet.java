/*
 * Stand-in for dlib's detection result (see PeopleDet): the face box and its landmarks.
 */
package com.tzutalin.dlib;

/**
 * Holds one face's box edges and landmarks, set by its constructor.
 */
public class VisionDetRet {
    private int left, top, right, bottom;
    private FaceLandmark landmark;

    VisionDetRet(int left, int top, int right, int bottom, FaceLandmark landmark) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.landmark = landmark;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public FaceLandmark getFaceLandmark() {
        return landmark;
    }
}
