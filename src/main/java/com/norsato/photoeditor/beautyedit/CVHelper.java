package com.norsato.photoeditor.beautyedit;

import android.content.Context;

/**
 * OpenCV set-up for the screens that work on Mats.
 */
public class CVHelper {

    /** Loads OpenCV's native library, which every Mat needs; loading it again does nothing. */
    public static void init(Context context) {
        System.loadLibrary("opencv_java3");
    }
}
