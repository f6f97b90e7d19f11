package com.norsato.photoeditor.beautyActivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.norsato.photoeditor.beautyedit.BeautyHelper;
import com.norsato.photoeditor.beautyedit.Landmark;

import java.util.List;

import jsn.beautyplusmagicselfie.R;

/**
 * Whitens the mouth opening by the seek bar's strength (0-100): a white veil of up to 160 alpha,
 * which lightens the teeth and thins their yellow.
 */
public class WhittenTeethActivity extends MakeupActivity {
    private static final int WHITTEN_RESULT_CODE = 500;

    public WhittenTeethActivity() {
        super(R.layout.activity_whitten_teeth, WHITTEN_RESULT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("Whiten Teeth");
        watchStrength();
    }

    @Override
    Bitmap edit(int strength) {
        List<Landmark> face = face();
        return face == null ? null
                : BeautyHelper.drawMakeup(sourceBitmap, BeautyHelper.outline(face, new int[]{60, 67}), Color.WHITE, strength * 8 / 5, 0);
    }
}
