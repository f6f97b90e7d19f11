/*
 * Stand-in for dlib's landmark list (see PeopleDet): the 68 points of one face.
 */
package com.tzutalin.dlib;

import android.graphics.Point;

import java.util.List;

public class FaceLandmark {
    private List<Point> points;

    FaceLandmark(List<Point> points) {
        this.points = points;
    }

    public int getLandmarkPointSize() {
        return points.size();
    }

    public Point getLandmarkPoint(int index) {
        return points.get(index);
    }
}
