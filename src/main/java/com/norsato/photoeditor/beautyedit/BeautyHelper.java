package com.norsato.photoeditor.beautyedit;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * Colour palettes of the beauty tools, and the drawing of makeup over the face's landmarks.
 */
public class BeautyHelper {

    public static int[] colorPaletteHairColor = {
            0xFF3B2219, 0xFF6A4E42, 0xFFA55728, 0xFFB7A69E, 0xFFD6C4C2, 0xFF8D4A43, 0xFF91302B, 0xFF1C1C1C
    };
    public static int[] colorPaletteLipColor = {
            0xFFC2185B, 0xFFE53935, 0xFFAD1457, 0xFFFF7043, 0xFF8E244D, 0xFFF06292, 0xFF6D1B2F, 0xFFD81B60
    };
    public static int[] colorPaletteBlush = {
            0xFFFF8A80, 0xFFF48FB1, 0xFFFFAB91, 0xFFE57373, 0xFFF8BBD0, 0xFFFF80AB
    };
    public static int[] colorPaletteFoundation = {
            0xFFF3D9C5, 0xFFEBC8A8, 0xFFD9A982, 0xFFC68B63, 0xFFA0694A, 0xFF7A4B32
    };
    public static int[] colorPaletteEyeColor = {
            0xFF1E88E5, 0xFF43A047, 0xFF8D6E63, 0xFF78909C, 0xFF8E24AA, 0xFF00ACC1, 0xFF5D4037
    };

    /**
     * A copy of the photo with the colour laid over the region at the given alpha (0-255), its
     * edge blurred by softness pixels (0 keeps it sharp).
     */
    public static Bitmap drawMakeup(Bitmap photo, Path region, int color, int alpha, float softness) {
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha(alpha);
        if (softness > 0) {
            paint.setMaskFilter(new BlurMaskFilter(softness, BlurMaskFilter.Blur.NORMAL));
        }
        new Canvas(result).drawPath(region, paint);
        return result;
    }

    /**
     * The outline of landmark points (dlib's numbering): each contour runs through ranges
     * {from, to, from, to...}, up or down. Filled even-odd, so a contour inside another cuts a hole.
     */
    public static Path outline(List<Landmark> face, int[]... contours) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        for (int[] contour : contours) {
            PointF start = face.get(contour[0]).getPosition();
            path.moveTo(start.x, start.y);
            for (int r = 0; r < contour.length; r += 2) {
                int step = contour[r + 1] > contour[r] ? 1 : -1;
                for (int i = contour[r]; i != contour[r + 1] + step; i += step) {
                    path.lineTo(face.get(i).getPosition().x, face.get(i).getPosition().y);
                }
            }
            path.close();
        }
        return path;
    }
}
