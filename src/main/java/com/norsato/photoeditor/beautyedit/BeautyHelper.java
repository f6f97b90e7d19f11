package com.norsato.photoeditor.beautyedit;

/**
 * Colour palettes of the beauty tools.
 */
public class BeautyHelper {

    public static int[] colorPaletteHairColor = {
            0xFF3B2219, 0xFF6A4E42, 0xFFA55728, 0xFFB7A69E, 0xFFD6C4C2, 0xFF8D4A43, 0xFF91302B, 0xFF1C1C1C
    };
}
