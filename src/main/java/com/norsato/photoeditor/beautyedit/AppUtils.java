package com.norsato.photoeditor.beautyedit;

import android.os.Environment;

import jsn.beautyplusmagicselfie.R;

/**
 * Folders and assets shared by the screens. Both folders are absolute paths on external storage
 * and end in "/", so a file name can be appended directly.
 */
public class AppUtils {

    public static final String FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Beauty Makeup Plus/";
    public static final String TEMP_FOLDER_NAME = FOLDER_NAME + ".temp/";
    public static final String FONT_STYLE = "fonts/DejaVuSans.ttf";

    /** Accessory stickers; each thumbnail array indexes like its sticker array (here the same images). */
    public static final int[] goggles = {R.drawable.sticker_goggles_1, R.drawable.sticker_goggles_2, R.drawable.sticker_goggles_3};
    public static final int[] hairStyle = {R.drawable.sticker_hair_1, R.drawable.sticker_hair_2, R.drawable.sticker_hair_3};
    public static final int[] crown = {R.drawable.sticker_crown_1, R.drawable.sticker_crown_2, R.drawable.sticker_crown_3};
    public static final int[] necklace = {R.drawable.sticker_necklace_1, R.drawable.sticker_necklace_2, R.drawable.sticker_necklace_3};
    public static final int[] hairband = {R.drawable.sticker_hairband_1, R.drawable.sticker_hairband_2, R.drawable.sticker_hairband_3};
    public static final int[] rings = {R.drawable.sticker_ring_1, R.drawable.sticker_ring_2, R.drawable.sticker_ring_3};
    public static final int[] goggleThumb = goggles, hairThumb = hairStyle, crownThumb = crown,
            neckThumb = necklace, hairBandThumb = hairband, earThumb = rings;
}
