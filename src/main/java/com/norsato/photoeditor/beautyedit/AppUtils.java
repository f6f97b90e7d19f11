package com.norsato.photoeditor.beautyedit;

import android.os.Environment;

/**
 * Folders and assets shared by the screens. Both folders are absolute paths on external storage
 * and end in "/", so a file name can be appended directly.
 */
public class AppUtils {

    public static final String FOLDER_NAME = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Beauty Makeup Plus/";
    public static final String TEMP_FOLDER_NAME = FOLDER_NAME + ".temp/";
    public static final String FONT_STYLE = "fonts/DejaVuSans.ttf";
}
