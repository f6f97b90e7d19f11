package com.norsato.photoeditor;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/** Shared by the screen tests: test photos, the host's settings, and screenshots. */
public class TestSupport {
    public static final int BACKGROUND = 0xFF3050A0;
    public static final int SKIN = 0xFFE0A880;

    /**
     * Runs AsyncTasks in the calling thread and pauses the Choreographer, so that SpotsDialog's
     * endless animation doesn't keep the main looper busy for ever. Call before building a screen.
     */
    public static void hostSettings() {
        ShadowChoreographer.setPaused(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Lets 100 ms pass on the main looper: with the Choreographer paused, layout and what was
     * posted behind a shown dialog wait for the clock to move.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The host screen's width in pixels, to which FaceTuneEditor and Preview scale photos. */
    public static int screenWidth() {
        return RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /** A plain background with a skin-coloured oval in the middle, as a face. */
    public static Bitmap face(int width, int height) {
        Bitmap bitmap = plain(width, height, BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(SKIN);
        new Canvas(bitmap).drawOval(width * 0.25f, height * 0.15f, width * 0.75f, height * 0.85f, paint);
        return bitmap;
    }

    public static Bitmap plain(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static String write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file.getPath();
    }

    /** A raw resource that breaks off after 16 bytes, as a copy does when storage fails. */
    @Implements(Resources.class)
    public static class BrokenRaw extends ShadowResources {
        @Implementation
        protected InputStream openRawResource(int id) {
            return new InputStream() {
                int n;

                @Override
                public int read() throws IOException {
                    if (n++ >= 16) throw new IOException("I/O error");
                    return 'x';
                }
            };
        }
    }

    /** Writes what the activity's window shows to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return new File(write(bitmap, new File("target/screens/" + name + ".png"), Bitmap.CompressFormat.PNG));
    }
}
