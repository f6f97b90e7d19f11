/*
 * Drives each makeup tool the way FaceTuneEditor starts it. The picture is written as a JPEG and
 * FaceTuneEditor is built on its path, which fills FaceTuneEditor.faceLandmarks. A tool click is
 * then caught from the shadow, and the started screen is built from that same intent. Helpers read
 * the shown bitmap, tap palette items with real touch events, move the strength bar and press
 * Done. Assertions compare the handed-over photo with the result at landmark means, inside a box
 * round a landmark range, and over the whole image. The last test uses a picture with no face and
 * expects a toast, no change and a cancelled result.
 */
package com.norsato.photoeditor.beautyActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.norsato.photoeditor.TestSupport;
import com.norsato.photoeditor.beautyedit.BeautyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import jsn.beautyplusmagicselfie.R;

/** The makeup screens as FaceTuneEditor opens them, after it has searched its photo for a face. */
@RunWith(RobolectricTestRunner.class)
public class MakeupScreensTest {
    /**
     * Set by edit and read by open, so every test must call edit before open.
     */
    private FaceTuneEditor editor;
    /**
     * The baseline that every pixel comparison uses; open sets it from the file the tool screen
     * receives.
     */
    private Bitmap photo;

    private void edit(Bitmap picture) throws Exception {
        TestSupport.hostSettings();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The editor reads its picture from the "imagePath" extra, which holds the path that write
        // returns.
        Intent intent = new Intent().putExtra("imagePath", TestSupport.write(picture, file, Bitmap.CompressFormat.JPEG));
        editor = Robolectric.buildActivity(FaceTuneEditor.class, intent).setup().get();
    }

    /** Taps the editor's tool and opens the screen it starts, on the photo it hands over. */
    private Activity open(int tool) throws Exception {
        editor.findViewById(tool).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        // Decoded from the path handed to the screen, not taken from the test's picture, so the
        // baseline is exactly the file the screen opens.
        photo = BitmapFactory.decodeFile(intent.getStringExtra("imagePath"));
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Bitmap shown(Activity screen) {
        // The casts expect the ImageView to hold a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.makeupImage)).getDrawable()).getBitmap();
    }

    private static void tap(Activity screen, int position) {
        // Lays the list out (frames wait for the clock) and keeps taps apart, not a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.colorRecyclerView);
        View item = list.getChildAt(position);
        // getX and getY are relative to the list, which is the view receiving the events, so this
        // is the item's centre in the list's coordinates.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP share the same down time and point and are 50 ms apart, which makes a single
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void strength(Activity screen, int progress) {
        ((SeekBar) screen.findViewById(R.id.strengthSeekBar)).setProgress(progress);
    }

    /** Done: the result code, and the image at the returned file Uri. */
    private static Bitmap done(Activity screen, int code) {
        screen.findViewById(R.id.makeupDone).performClick();
        // Each screen has its own result code (200, 100, 500 or 400 in these tests), so the caller
        // passes the expected one.
        assertTrue(screen.isFinishing());
        assertEquals(code, shadowOf(screen).getResultCode());
        Uri uri = shadowOf(screen).getResultIntent().getData();
        // Only a file Uri has a path that can be decoded straight from disk.
        assertEquals("file", uri.getScheme());
        return BitmapFactory.decodeFile(uri.getPath());
    }

    /** The mean of the landmarks FaceTuneEditor found. */
    private static PointF at(int... marks) {
        // Each coordinate is divided by the count before it is added, which gives the mean. For
        // example, at(62, 66) with y values 300 and 320 gives 150 + 160 = 310. A single index
        // returns that landmark itself.
        PointF p = new PointF();
        for (int i : marks) {
            p.offset(FaceTuneEditor.faceLandmarks.get(i).getPosition().x / marks.length,
                    FaceTuneEditor.faceLandmarks.get(i).getPosition().y / marks.length);
        }
        return p;
    }

    private static int[] pixels(Bitmap bitmap) {
        // The array is row-major with a stride of the width, so index i is the pixel at x = i %
        // width, y = i / width, as changedOutside reads it.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static int pixel(Bitmap bitmap, PointF p) {
        return bitmap.getPixel((int) p.x, (int) p.y);
    }

    private static int distance(int a, int b) {
        // Manhattan distance over red, green and blue, ignoring alpha, in the range 0 to 765.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** Asserts that the pixel at p moved towards the colour. */
    private void towards(Bitmap after, PointF p, int color) {
        // The comparison is strict, so a pixel the tool left unchanged fails the assertion.
        assertTrue(distance(pixel(after, p), color) < distance(pixel(photo, p), color));
    }

    /** How many pixels changed outside the box round the landmarks first to last. */
    private int changedOutside(Bitmap after, int first, int last) {
        // Starts as a zero-size rectangle at the first landmark and grows by union to cover the
        // whole range.
        RectF box = new RectF(at(first).x, at(first).y, at(first).x, at(first).y);
        for (int i = first; i <= last; i++) {
            box.union(at(i).x, at(i).y);
        }
        // A negative inset widens the box by 2 pixels on every side, leaving room for softened
        // edges.
        box.inset(-2, -2);
        int[] before = pixels(photo), now = pixels(after);
        int changed = 0;
        for (int i = 0; i < before.length; i++) {
            // Both arrays use photo's size, so after must have the same dimensions. Only pixels
            // that differ and lie outside the box are counted.
            if (before[i] != now[i] && !box.contains(i % photo.getWidth(), i / photo.getWidth())) {
                changed++;
            }
        }
        return changed;
    }

    @Test
    public void lipColourTintsTheLipsButNotTheMouthAndANewColourReplacesTheLast() throws Exception {
        edit(TestSupport.face(480, 640));
        Activity lips = open(R.id.layoutLips);
        // Tapping colour 1 and then colour 0 checks that the second colour replaces the first
        // instead of layering on it.
        tap(lips, 1);
        tap(lips, 0);
        Bitmap after = shown(lips);
        // Two midpoints, which the test names upper lip and mouth, taken between the landmark
        // pairs.
        PointF upperLip = at(51, 62), mouth = at(62, 66);
        towards(after, upperLip, BeautyHelper.colorPaletteLipColor[0]);
        assertEquals(pixel(photo, mouth), pixel(after, mouth));
        // Nothing may change outside the box round landmarks 48 to 59.
        assertEquals(0, changedOutside(after, 48, 59));
        // Tapping the same colour again must leave the tinted pixel exactly as it was.
        tap(lips, 0);
        assertEquals(pixel(after, upperLip), pixel(shown(lips), upperLip));
        // The saved result must match what the screen showed.
        assertEquals(pixel(after, upperLip), pixel(done(lips, 200), upperLip));
    }

    @Test
    public void blushLaysASoftPatchOnEachCheekOnly() throws Exception {
        edit(TestSupport.face(480, 640));
        Activity blush = open(R.id.layoutBlush);
        tap(blush, 0);
        Bitmap after = shown(blush);
        // One point on each side, each the mean of three landmarks, must move towards the blush
        // colour.
        towards(after, at(41, 2, 31), BeautyHelper.colorPaletteBlush[0]);
        towards(after, at(46, 14, 35), BeautyHelper.colorPaletteBlush[0]);
        // These points must keep their exact pixel values, so neither patch reaches them.
        for (PointF p : new PointF[]{at(30), at(51, 62), at(37, 40), at(27)}) {
            assertEquals(pixel(photo, p), pixel(after, p));
        }
        // Nothing may change outside the box round landmarks 0 to 26.
        assertEquals(0, changedOutside(after, 0, 26));
        assertArrayEquals(pixels(after), pixels(done(blush, 200)));
    }

    @Test
    public void foundationCoversTheFaceInsideJawAndBrowsOnly() throws Exception {
        edit(TestSupport.face(480, 640));
        Activity foundation = open(R.id.layoutFoundation);
        tap(foundation, 0);
        Bitmap after = shown(foundation);
        towards(after, at(30), BeautyHelper.colorPaletteFoundation[0]);
        towards(after, at(41, 2, 31), BeautyHelper.colorPaletteFoundation[0]);
        PointF forehead = at(19, 24);
        // Ten pixels above the midpoint of the brows, a point that must stay unchanged.
        forehead.offset(0, -10);
        assertEquals(pixel(photo, forehead), pixel(after, forehead));
        assertEquals(0, changedOutside(after, 0, 26));
        assertArrayEquals(pixels(after), pixels(done(foundation, 200)));
    }

    @Test
    public void eyeColourTintsBothEyesOnly() throws Exception {
        edit(TestSupport.face(480, 640));
        Activity eyes = open(R.id.layoutEyes);
        tap(eyes, 0);
        Bitmap after = shown(eyes);
        towards(after, at(37, 38, 40, 41), BeautyHelper.colorPaletteEyeColor[0]);
        towards(after, at(43, 44, 46, 47), BeautyHelper.colorPaletteEyeColor[0]);
        assertEquals(pixel(photo, at(27)), pixel(after, at(27)));
        assertEquals(0, changedOutside(after, 36, 47));
        // The eye screen returns 100 on Done, unlike the 200 of the lips, blush and foundation
        // screens.
        assertArrayEquals(pixels(after), pixels(done(eyes, 100)));
    }

    @Test
    public void whitenMakesTheMouthOpeningLighterAndLessYellow() throws Exception {
        edit(TestSupport.face(480, 640));
        Activity teeth = open(R.id.layoutWhitten);
        strength(teeth, 80);
        Bitmap after = shown(teeth);
        int before = pixel(photo, at(62, 66)), now = pixel(after, at(62, 66));
        // Brightness is judged by the sum of the channels, which must rise.
        assertTrue(Color.red(now) + Color.green(now) + Color.blue(now) > Color.red(before) + Color.green(before) + Color.blue(before));
        // Red plus green minus twice blue measures yellowness, and it must fall. For example,
        // (200, 180, 100) gives 380 − 200 = 180.
        assertTrue(Color.red(now) + Color.green(now) - 2 * Color.blue(now) < Color.red(before) + Color.green(before) - 2 * Color.blue(before));
        // Nothing may change outside the box round landmarks 60 to 67.
        assertEquals(0, changedOutside(after, 60, 67));
        assertArrayEquals(pixels(after), pixels(done(teeth, 500)));
    }

    @Test
    public void blurSmoothsByTheStrengthAndZeroLeavesThePhoto() throws Exception {
        edit(TestSupport.face(480, 640));
        Activity blur = open(R.id.layoutBlur);
        strength(blur, 10);
        // The strength-10 result is kept before the bar passes through 0.
        Bitmap after = shown(blur);
        strength(blur, 0);
        // At strength 0 the shown image must match the photo pixel for pixel.
        assertArrayEquals(pixels(photo), pixels(shown(blur)));
        // The bar goes back to 10 so that Done saves the blurred image and not the plain one.
        strength(blur, 10);
        // Scans the middle row for the largest step between neighbouring pixels, before and after
        // the blur.
        int y = photo.getHeight() / 2, edgeBefore = 0, edgeAfter = 0;
        for (int x = 1; x < photo.getWidth(); x++) {
            edgeBefore = Math.max(edgeBefore, distance(photo.getPixel(x, y), photo.getPixel(x - 1, y)));
            edgeAfter = Math.max(edgeAfter, distance(after.getPixel(x, y), after.getPixel(x - 1, y)));
        }
        // The sharpest edge must shrink more than fourfold; on failure the message shows both
        // values.
        assertTrue(edgeBefore + " " + edgeAfter, edgeAfter * 4 < edgeBefore);
        assertArrayEquals(pixels(after), pixels(done(blur, 400)));
    }

    @Test
    public void withoutAFaceTheScreensSaySoAndChangeNothingAndBackCancels() throws Exception {
        // A plain background, so face detection finds no landmarks.
        edit(TestSupport.plain(480, 640, TestSupport.BACKGROUND));
        assertTrue(FaceTuneEditor.faceLandmarks.isEmpty());
        for (int tool : new int[]{R.id.layoutLips, R.id.layoutEyes, R.id.layoutWhitten}) {
            Activity screen = open(tool);
            // The count is read first, so the assertion below requires exactly one new toast.
            int toasts = ShadowToast.shownToastCount();
            // The whiten screen has a strength bar and no palette; the other two tap their first
            // colour.
            if (tool == R.id.layoutWhitten) {
                strength(screen, 80);
            } else {
                tap(screen, 0);
            }
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(pixels(photo), pixels(shown(screen)));
            screen.findViewById(R.id.back).performClick();
            assertTrue(screen.isFinishing());
            // Back must cancel instead of returning an edited photo.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        }
    }
}
