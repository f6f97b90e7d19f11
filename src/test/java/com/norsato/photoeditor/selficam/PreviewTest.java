/*
 * Exercises Preview through both of its entries. One is a camera capture passed as intent extras;
 * the other is a gallery pick reached from MainActivity's button, with the picker's answer fed
 * back through the shadow. After each, settle lets posted work run, and the tests then read the
 * shown ImageView bitmap and the file saved at AppUtils.FOLDER_NAME + file + ".jpg". Test photos
 * have a white top-left quarter, so where that quarter ends up shows each turn, cut and mirror.
 * Refused picks must finish the screen with the matching toast and keep the source file.
 */
package com.norsato.photoeditor.selficam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.norsato.photoeditor.TestSupport;
import com.norsato.photoeditor.beautyActivity.FaceTuneEditor;
import com.norsato.photoeditor.beautyActivity.MainActivity;
import com.norsato.photoeditor.beautyedit.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.concurrent.Executors;

import jsn.beautyplusmagicselfie.R;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Before
    public void setUp() {
        // Runs before every test, since each one builds activities.
        TestSupport.hostSettings();
    }

    /** A photo with a white top-left quarter, to follow turns, cuts and mirrors. */
    private static File photo(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        Bitmap b = TestSupport.plain(w, h, TestSupport.BACKGROUND);
        Canvas c = new Canvas(b);
        // The clip limits drawColor to the top-left quarter, for example 320x240 of a 640x480
        // picture.
        c.clipRect(0, 0, w / 2, h / 2);
        c.drawColor(Color.WHITE);
        // write returns the path as a string; the file sits under DCIM in external storage.
        return new File(TestSupport.write(b, new File(Environment.getExternalStorageDirectory(), "DCIM/" + name), format));
    }

    private static File file(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // DCIM may not exist yet in a fresh test environment.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    private static Uri wide() throws Exception {
        return Uri.fromFile(photo("wide.png", 640, 400, Bitmap.CompressFormat.PNG));
    }

    /** Whether the pixel at the fractions (fx, fy) of the width and height is white. */
    private static boolean white(Bitmap b, float fx, float fy) {
        // Fractions are multiplied before the cast, so .75 of 640 gives x = 480.
        int p = b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
        // Each channel must be above 200, so JPEG-softened white still counts as white.
        return Color.red(p) > 200 && Color.green(p) > 200 && Color.blue(p) > 200;
    }

    private static Bitmap saved(Preview p) {
        // Decodes the file the screen saved; if none was saved this gives null and later reads
        // throw.
        return BitmapFactory.decodeFile(AppUtils.FOLDER_NAME + p.file + ".jpg");
    }

    private static Bitmap shown(Preview p) {
        return ((BitmapDrawable) ((ImageView) p.findViewById(R.id.cap_image)).getDrawable()).getBitmap();
    }

    private static Preview captured(File capture, int flag, int rotation, int cameraId, int filterPos) {
        // The five extras that the capture path reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preview.class)
                .putExtra("file_cap", capture.getPath()).putExtra("flag", flag)
                .putExtra("rotation", rotation).putExtra("cameraId", cameraId).putExtra("filterPos", filterPos);
        return settle(Robolectric.buildActivity(Preview.class, intent).setup().get());
    }

    /** Opens Preview from MainActivity's gallery button and answers its picker. */
    private static Preview picked(int resultCode, Uri uri) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.gallery).performClick();
        // Built from the gallery button's intent; its setup then asks for a picker.
        Preview p = Robolectric.buildActivity(Preview.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(p).getNextStartedActivityForResult();
        // The picker must be requested with code 291 and ACTION_GET_CONTENT, and the answer is fed
        // back the same way.
        assertEquals(291, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A cancelled pick sends no data intent.
        shadowOf(p).receiveResult(pick.intent, resultCode, uri == null ? null : new Intent().setData(uri));
        return settle(p);
    }

    /** A shown progress dialog holds posted messages until a frame runs: let the clock move. */
    private static Preview settle(Preview p) {
        TestSupport.idle();
        return p;
    }

    @Test
    public void j11CaptureIsTurnedCutMirroredFilteredShownAndSaved() throws Exception {
        // 640x480 is scaled to the screen width (W x 3W/4), turned 270 for camera 1, cut square,
        // mirrored, and greyed by filter 6 (INKWELL).
        Preview p = captured(photo("cap.jpg", 640, 480, Bitmap.CompressFormat.JPEG), 1, 0, 1, 6);
        Bitmap out = saved(p);
        assertSame(p.filterBitmap, shown(p));
        // After the turn the image is 3W/4 wide and W tall, so the square cut keeps the 3W/4 side
        // on both axes.
        assertEquals(TestSupport.screenWidth() * 3 / 4, out.getWidth());
        assertEquals(TestSupport.screenWidth() * 3 / 4, out.getHeight());
        // Only the bottom-right quarter may be white, which shows both the turn and the mirror.
        assertTrue(white(out, .75f, .75f));
        assertFalse(white(out, .25f, .75f) || white(out, .75f, .25f) || white(out, .25f, .25f));
        int grey = out.getPixel(out.getWidth() / 4, out.getHeight() / 4);
        // Red and blue must be within 8 of each other and green within 8 of 80.
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 8 && Math.abs(Color.green(grey) - 80) < 8);
    }

    @Test
    public void captureTurnFollowsRotationAndCamera() throws Exception {
        File cap = photo("cap.jpg", 640, 480, Bitmap.CompressFormat.JPEG);
        // Back camera at rotation 0: 3W/4 wide and W tall, not square.
        Bitmap back = saved(captured(cap, 0, 0, 0, 0)); // turned 90, not cut
        assertEquals(TestSupport.screenWidth() * 3 / 4, back.getWidth());
        assertEquals(TestSupport.screenWidth(), back.getHeight());
        assertTrue(white(back, .75f, .25f));
        // With the device at 90 the result is W wide and the white quarter ends at the bottom
        // right.
        Bitmap held = saved(captured(cap, 0, 90, 0, 0)); // device at 90: turned 180
        assertEquals(TestSupport.screenWidth(), held.getWidth());
        assertTrue(white(held, .75f, .75f));
    }

    @Test
    public void j12PickedImageWiderThanScreenIsScaledShownAndSaved() throws Exception {
        Preview p = picked(Activity.RESULT_OK, wide());
        assertFalse(p.isFinishing());
        assertSame(p.filterBitmap, shown(p));
        Bitmap out = saved(p);
        // A 640x400 pick is scaled to the screen width, so with W = 480 the height is 480 × 400 /
        // 640 = 300.
        assertEquals(p.displaymetrics.widthPixels, out.getWidth());
        assertEquals(TestSupport.screenWidth() * 400 / 640, out.getHeight());
        assertTrue(white(out, .25f, .25f) && !white(out, .75f, .75f));
        TestSupport.screenshot(p, "Preview");
    }

    @Test
    public void gifUnreadableTinyAndCancelledPicksCloseTheScreen() throws Exception {
        File gif = file("anim.gif", new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, -1, -1,
                -1, 0, 0, 0, '!', (byte) 0xF9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
        assertRefused(Uri.fromFile(gif), "Image format not supported..");
        // Bytes that decode as no image at all.
        assertRefused(Uri.fromFile(file("broken.jpg", "not an image".getBytes())), "Unsupported image file..");
        // A valid but 5x5 image is refused with the same message as unreadable bytes.
        assertRefused(Uri.fromFile(photo("tiny.png", 5, 5, Bitmap.CompressFormat.PNG)), "Unsupported image file..");
        assertTrue(picked(Activity.RESULT_CANCELED, null).isFinishing());
        // The chooser answers on a worker thread; here with a file gone before its bounds are read.
        Constructor<ChosenImage> chosen = ChosenImage.class.getDeclaredConstructor(String.class);
        // The String constructor is not accessible from here, so reflection opens it.
        chosen.setAccessible(true);
        ChosenImage gone = chosen.newInstance("/gone.jpg");
        Preview p = Robolectric.buildActivity(Preview.class).setup().get();
        // get waits for the worker and rethrows anything it threw, so a crash off the main thread
        // fails the test.
        Executors.newSingleThreadExecutor().submit(() -> p.onImageChosen(gone)).get();
        // settle runs the main-thread work that the callback posted.
        assertTrue(settle(p).isFinishing());
        assertEquals("Image format not supported..", ShadowToast.getTextOfLatestToast());
    }

    private static void assertRefused(Uri uri, String message) {
        Preview p = picked(Activity.RESULT_OK, uri);
        assertTrue(p.isFinishing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A refused pick must not delete the picked file.
        assertTrue(new File(uri.getPath()).exists());
    }

    @Test
    public void j13RotateTurnsThePhotoAndSavesItAgain() throws Exception {
        Preview p = picked(Activity.RESULT_OK, wide());
        p.findViewById(R.id.layoutRotate).performClick();
        Bitmap out = saved(p);
        assertSame(p.filterBitmap, shown(p));
        // Turning the scaled W × 5W/8 image gives 5W/8 wide and W tall, and the white quarter
        // moves to the top right.
        assertEquals(TestSupport.screenWidth() * 400 / 640, out.getWidth());
        assertEquals(TestSupport.screenWidth(), out.getHeight());
        assertTrue(white(out, .75f, .25f) && !white(out, .25f, .75f));
    }

    @Test
    public void j14DeleteRemovesItsFilesButNotTheOriginalAndCloses() throws Exception {
        File original = photo("wide.png", 640, 400, Bitmap.CompressFormat.PNG);
        Preview p = picked(Activity.RESULT_OK, Uri.fromFile(original));
        // editedImagePath is a working copy, separate from the picked original.
        File copy = new File(p.editedImagePath), save = new File(AppUtils.FOLDER_NAME + p.file + ".jpg");
        assertTrue(copy.exists() && save.exists());
        assertNotEquals(original, copy);
        p.findViewById(R.id.layoutDelete).performClick();
        assertTrue(p.isFinishing());
        // Delete removes both the working copy and the saved file, but not the original.
        assertFalse(copy.exists() || save.exists());
        assertTrue(original.exists());
    }

    @Test
    public void j15EditOpensFaceTuneEditorWithTheSavedPhoto() throws Exception {
        // A picked content: image narrower than the screen keeps its size.
        Uri uri = Uri.parse("content://com.example.gallery/photos/7");
        // The shadowed resolver returns this stream for the Uri, standing in for a gallery
        // provider.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new FileInputStream(photo("small.jpg", 200, 150, Bitmap.CompressFormat.JPEG)));
        Preview p = picked(Activity.RESULT_OK, uri);
        p.findViewById(R.id.layoutEdit).performClick();
        Intent edit = shadowOf(p).getNextStartedActivity();
        assertEquals(FaceTuneEditor.class.getName(), edit.getComponent().getClassName());
        assertEquals(AppUtils.FOLDER_NAME + p.file + ".jpg", edit.getStringExtra("imagePath"));
        // A 200-pixel-wide image, narrower than the screen, keeps its width through to the saved
        // file.
        assertEquals(200, BitmapFactory.decodeFile(edit.getStringExtra("imagePath")).getWidth());
    }
}
