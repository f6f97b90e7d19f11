/*
 * Stand-in for kbeanie's image-chooser-library ImageChooserManager (not served here): opens the
 * system's image picker and copies the picked image into its own folder, so the caller may delete
 * what it gets without touching the user's original.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private final Activity activity;
    private final int type;
    private final File folder;
    private ImageChooserListener listener;

    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folder = new File(activity.getFilesDir(), "imagechooser");
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void clearOldFiles() {
        File[] old = folder.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
    }

    /** Opens the picker with the chooser type as request code; a pick has no file before it returns. */
    public String choose() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, type);
        return null;
    }

    /** Restores the path choose() returned; a pick has none to restore. */
    public void reinitialize(String path) {
    }

    /** Copies the picked content: or file: image, keeping its type as the extension. */
    public void submit(int requestCode, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (requestCode != type || uri == null) {
            listener.onError("No image was picked");
            return;
        }
        String mime = activity.getContentResolver().getType(uri);
        String name = String.valueOf(uri.getLastPathSegment());
        String ext = mime != null && mime.startsWith("image/") ? mime.substring(6)
                : name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
        File copy = new File(folder, "IMG_" + System.nanoTime() + "." + ext);
        folder.mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            copy.delete();
            listener.onError("Could not read " + uri + ": " + e);
            return;
        }
        listener.onImageChosen(new ChosenImage(copy.getPath()));
    }
}
