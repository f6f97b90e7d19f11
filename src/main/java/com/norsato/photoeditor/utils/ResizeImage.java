package com.norsato.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.norsato.photoeditor.beautyedit.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes, turns and writes the photos the screens work on.
 */
public class ResizeImage {

    /**
     * Decodes the file scaled to the given width, keeping its proportions. Returns null when the
     * file can't be decoded.
     */
    public Bitmap getScaledBitmap(String path, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as AppUtils.FOLDER_NAME + name + ".jpg", the path Preview reads back.
     */
    public void saveImage(Bitmap bitmap, String name) {
        write(bitmap, new File(AppUtils.FOLDER_NAME + name + ".jpg"), Bitmap.CompressFormat.JPEG);
    }

    public Bitmap convertToMutable(Bitmap bitmap) {
        return bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Writes the bitmap as a new PNG file in the folder and returns its path.
     */
    public String saveBitmap(Context context, String folder, Bitmap bitmap) {
        File file = new File(folder, "IMG_" + System.nanoTime() + ".png");
        return write(bitmap, file, Bitmap.CompressFormat.PNG) ? file.getPath() : null;
    }

    private boolean write(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
