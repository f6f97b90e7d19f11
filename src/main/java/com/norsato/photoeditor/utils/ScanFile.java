package com.norsato.photoeditor.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norsato.photoeditor.beautyedit.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes captures to the app's folder, announces them to the media scanner, and deletes files.
 */
public class ScanFile {
    private Context context;

    public ScanFile(Context context) {
        this.context = context;
    }

    /**
     * Saves the capture as a JPEG under AppUtils.FOLDER_NAME and returns its path.
     */
    public String saveImage(Bitmap bitmap) {
        File file = new File(AppUtils.FOLDER_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getPath();
    }

    /**
     * Deletes a file, or a folder with everything it holds.
     */
    public void deleteRecursiveFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursiveFile(child);
            }
        }
        file.delete();
    }
}
