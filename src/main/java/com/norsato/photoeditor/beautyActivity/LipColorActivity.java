package com.norsato.photoeditor.beautyActivity;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;

import com.norsato.photoeditor.beautyedit.BeautyHelper;
import com.norsato.photoeditor.beautyedit.Landmark;

import java.util.List;

import jsn.beautyplusmagicselfie.R;

/**
 * Lip colour, blush or foundation, as the "isBlushChecked" extra says: the tapped colour is laid
 * half-transparent over the lips, a soft patch on each cheek, or the face inside jaw and brows.
 */
public class LipColorActivity extends MakeupActivity {
    private static final int LIPS_RESULT_CODE = 200;
    private FaceTuneEditor.Options option;

    public LipColorActivity() {
        super(R.layout.activity_lip_color, LIPS_RESULT_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        option = (FaceTuneEditor.Options) getIntent().getSerializableExtra("isBlushChecked");
        switch (option) {
            case LIPCOLOR:
                title.setText("Lip Color");
                listColors(BeautyHelper.colorPaletteLipColor);
                break;
            case BLUSH:
                title.setText("Blush");
                listColors(BeautyHelper.colorPaletteBlush);
                break;
            case FOUNDATION:
                title.setText("Foundation");
                listColors(BeautyHelper.colorPaletteFoundation);
                break;
        }
    }

    @Override
    Bitmap edit(int color) {
        List<Landmark> face = face();
        if (face == null) {
            return null;
        }
        if (option == FaceTuneEditor.Options.LIPCOLOR) {
            // The outer lip less the mouth opening.
            return BeautyHelper.drawMakeup(sourceBitmap, BeautyHelper.outline(face, new int[]{48, 59}, new int[]{60, 67}), color, 128, 0);
        }
        if (option == FaceTuneEditor.Options.FOUNDATION) {
            // Along the jaw 0-16, back along the brows 26-17.
            return BeautyHelper.drawMakeup(sourceBitmap, BeautyHelper.outline(face, new int[]{0, 16, 26, 17}), color, 128, 0);
        }
        // Each cheek's patch is centred between the eye's lower lid, the jaw and the nostril.
        float radius = (face.get(16).getPosition().x - face.get(0).getPosition().x) / 12;
        Path cheeks = new Path();
        for (int[] cheek : new int[][]{{41, 2, 31}, {46, 14, 35}}) {
            float x = 0, y = 0;
            for (int i : cheek) {
                PointF p = face.get(i).getPosition();
                x += p.x / 3;
                y += p.y / 3;
            }
            cheeks.addCircle(x, y, radius, Path.Direction.CW);
        }
        return BeautyHelper.drawMakeup(sourceBitmap, cheeks, color, 128, radius / 2);
    }
}
