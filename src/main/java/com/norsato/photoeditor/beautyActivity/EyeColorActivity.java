/*
 * Colours both eyes on the makeup screen: each tapped eye-palette swatch is filled over the two
 * eye outlines on a new copy of the incoming photo.
 */
package com.norsato.photoeditor.beautyActivity;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.norsato.photoeditor.beautyedit.BeautyHelper;
import com.norsato.photoeditor.beautyedit.Landmark;

import java.util.List;

import jsn.beautyplusmagicselfie.R;

/** Lays the tapped eye colour half-transparent over both eyes. */
public class EyeColorActivity extends MakeupActivity {
    /**
     * Sent back with the saved photo's Uri, so the caller can tell this screen's result apart.
     */
    private static final int EYE_RESULT_CODE = 100;

    public EyeColorActivity() {
        super(R.layout.activity_eye_color, EYE_RESULT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("Eye Color");
        listColors(BeautyHelper.colorPaletteEyeColor);
    }

    @Override
    Bitmap edit(int color) {
        List<Landmark> face = face();
        // Points 36-41 and 42-47 make two separate contours that don't overlap, so even-odd fills
        // both; alpha 128 is about half cover, softness 0 keeps a sharp edge.
        return face == null ? null
                : BeautyHelper.drawMakeup(sourceBitmap, BeautyHelper.outline(face, new int[]{36, 41}, new int[]{42, 47}), color, 128, 0);
    }
}
