/*
 * Tests BlemishActivity on a noisy two-tone photo written as a JPEG. Each test opens the screen on
 * that file and reads the original back from the same file, so JPEG losses are on both sides of
 * each comparison. The ImageViewSpotSingleTap view is checked by rendering it and mapping photo
 * coordinates through its image matrix; taps use the same matrix, so they land on photo pixels
 * whatever the view's scale. It covers auto denoising, manual patches by size, the zoom toggle,
 * undo, before/after, the done result and an unreadable file.
 */
package com.norsato.photoeditor.beautyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsato.photoeditor.TestSupport;
import com.norsato.photoeditor.beautyedit.ImageViewSpotSingleTap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Random;

import jsn.beautyplusmagicselfie.R;

/** The photo: skin left of x=60, background right of it, with noise; patches go on that edge. */
@RunWith(RobolectricTestRunner.class)
public class BlemishActivityTest {
    private BlemishActivity activity;
    private ImageViewSpotSingleTap view;
    /**
     * Decoded from the written JPEG, not the drawn bitmap, so comparisons match what the screen
     * loaded.
     */
    private Bitmap original;

    private void open(String path) {
        TestSupport.hostSettings();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlemishActivity.class);
        activity = Robolectric.buildActivity(BlemishActivity.class, intent.putExtra("imagePath", path)).setup().get();
        TestSupport.idle();
        view = activity.findViewById(R.id.faceDetection);
    }

    private void openPhoto() throws Exception {
        openPhoto(120, 90);
    }

    private void openPhoto(int width, int height) throws Exception {
        Bitmap photo = TestSupport.plain(width, height, TestSupport.SKIN);
        Paint paint = new Paint();
        paint.setColor(TestSupport.BACKGROUND);
        new Canvas(photo).drawRect(60, 0, width, height, paint);
        // A fixed seed makes the noise, and so every pixel assertion, the same on each run.
        Random random = new Random(1);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // XOR with 0 to 15 times 0x10101 flips the low four bits of red, green and blue
                // alike and leaves alpha: 5 gives 0x050505.
                photo.setPixel(x, y, photo.getPixel(x, y) ^ random.nextInt(16) * 0x10101);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        open(TestSupport.write(photo, file, Bitmap.CompressFormat.JPEG));
        original = BitmapFactory.decodeStream(new FileInputStream(file));
    }

    private Bitmap render() {
        // Draws at the view's laid-out size, so the view must have been laid out by the idle in
        // open.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    /** The pixel that the view shows at the photo's (x, y). */
    private int shown(int x, int y) {
        float[] p = {x, y};
        // The image matrix maps photo coordinates to view coordinates; a point that maps outside
        // the view makes getPixel throw.
        view.getImageViewMatrix().mapPoints(p);
        return render().getPixel((int) p[0], (int) p[1]);
    }

    /** Whether the view shows the photo's own pixel at (x, y). */
    private boolean untouched(int x, int y) {
        // Exact equality, so a pixel changed by even one step counts as touched.
        return shown(x, y) == original.getPixel(x, y);
    }

    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void tap(float x, float y) {
        float[] p = {x, y};
        // The same mapping as shown, so tap(60, 20) lands on the photo's (60, 20) and tap(-10, 50)
        // lands left of the photo.
        view.getImageViewMatrix().mapPoints(p);
        touch(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(view, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void autoDenoisesThePhotoUnderTheDialog() throws Exception {
        openPhoto();
        Bitmap before = render();
        // AsyncTasks run inline, so one idle is enough for the denoise to finish and its dialog to
        // close.
        click(R.id.txtAuto);
        TestSupport.idle();
        assertFalse(render().sameAs(before));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void manualTapLaysARoundPatchOfTheChosenSize() throws Exception {
        openPhoto();
        click(R.id.txtManual);
        click(R.id.sizeLayou1);
        // A size 1 patch at the colour edge reaches 3 px right of the tap but not 7 px.
        tap(60, 20);
        assertFalse(untouched(63, 20));
        assertTrue(untouched(67, 20));
        click(R.id.sizeLayou4);
        // A size 4 patch reaches 9 px right but not (49, 49), about 15.6 px away diagonally.
        tap(60, 60);
        assertFalse(untouched(69, 60));
        assertTrue(untouched(49, 49));

        // Zoom mode switches to IMAGE, where a tap leaves the photo untouched; a second click
        // returns to DRAW.
        click(R.id.zoomView);
        assertEquals(ImageViewSpotSingleTap.TouchMode.IMAGE, view.getDrawMode());
        tap(30, 45);
        assertTrue(untouched(30, 45));
        click(R.id.zoomView);
        assertEquals(ImageViewSpotSingleTap.TouchMode.DRAW, view.getDrawMode());
    }

    @Test
    public void undoTakesTheLastPatchAwayAlsoAfterATapOutsideThePhoto() throws Exception {
        openPhoto();
        click(R.id.txtManual);
        tap(60, 20);
        // A miss outside the photo; undo must still take the (60, 60) patch and only it, so the
        // miss leaves no entry for undo to take first.
        tap(-10, 50);
        tap(60, 60);
        assertFalse(untouched(60, 60));
        click(R.id.undoLayout);
        assertTrue(untouched(60, 60));
        assertFalse(untouched(60, 20));
    }

    @Test
    public void holdingBeforeAfterShowsTheOriginal() throws Exception {
        openPhoto();
        click(R.id.txtManual);
        tap(60, 20);
        View beforeAfter = activity.findViewById(R.id.beforeAfterLayout);
        // Sent as touch events rather than a click, since the original shows only while held and
        // the edit returns on release.
        touch(beforeAfter, MotionEvent.ACTION_DOWN, 5, 5);
        assertTrue(untouched(60, 20));
        touch(beforeAfter, MotionEvent.ACTION_UP, 5, 5);
        assertFalse(untouched(60, 20));
    }

    @Test
    public void doneReturnsTheSavedEditOfAPortraitPhotosOwnSizeWith300() throws Exception {
        // A 3:4 shot at the screen's width, as FaceTuneEditor hands it on.
        openPhoto(TestSupport.screenWidth(), TestSupport.screenWidth() * 4 / 3);
        click(R.id.txtManual);
        tap(60, 20);
        // What the patch looks like on screen, expected again at the same pixel in the saved file.
        int patch = shown(60, 20);
        click(R.id.blemishDone);
        assertEquals(300, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeStream(
                new FileInputStream(shadowOf(activity).getResultIntent().getData().getPath()));
        assertEquals(original.getWidth(), saved.getWidth());
        assertEquals(original.getHeight(), saved.getHeight());
        assertEquals(patch, saved.getPixel(60, 20));
        // A pixel far from the patch keeps the photo's own value.
        assertEquals(original.getPixel(10, 80), saved.getPixel(10, 80));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreadablePathIsRefused() throws Exception {
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        // A .jpg name with text inside doesn't decode; the screen toasts and finishes.
        Files.write(text.toPath(), "not an image".getBytes());
        open(text.getPath());
        assertEquals("Image not supported ", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
