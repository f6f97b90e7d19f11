/*
 * Drives the SelfiCamera screen under Robolectric through its view ids. The tests check which
 * camera opens, how switching, filters, framing and the timer behave, and what Preview receives
 * after a shot. Each test builds the screen through start, which registers fake cameras by facing,
 * sets the camera and storage permissions, runs setup and idles the looper. The FocusingCamera
 * shadow makes capture synchronous, so a tap on the capture button reaches Preview within the same
 * idle. Permission prompts are answered by answer, and the Preview intent is taken by preview;
 * both read Robolectric's queue of started activities.
 */
package com.norsato.photoeditor.selficam;

import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsato.photoeditor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import jsn.beautyplusmagicselfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfiCameraTest.FocusingCamera.class)
public class SelfiCameraTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's camera, whose focus settles at once and whose shot is a real 120x160 JPEG. */
    @Implements(Camera.class)
    public static class FocusingCamera extends ShadowCamera {
        /**
         * RealObject gives the Camera instance being shadowed, which the callbacks below receive
         * as the real API passes it.
         */
        @RealObject private Camera camera;

        /**
         * Reports focus success at once on the caller's thread, so a shot that waits for focus
         * goes ahead without a looper turn.
         */
        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            callback.onAutoFocus(true, camera);
        }

        /**
         * Only the JPEG callback is called, with a freshly encoded 120x160 image at quality 90;
         * shutter and raw are never called, so tests can check the saved file against these sizes.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TestSupport.face(120, 160).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /** A camera that another app holds: it can't be opened. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Replaces Camera.open(int) so every attempt to open any id fails as a held camera does.
         */
        @Implementation
        protected static Camera open(int id) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /**
     * Camera ids follow the order of facings: start(x, BACK, FRONT) gives id 0 back and id 1
     * front. The camera permission is always granted; storage follows the flag.
     */
    private SelfiCamera start(boolean storage, int... facings) {
        TestSupport.hostSettings();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Denying explicitly matters when a test calls start twice, since an earlier answer may
        // have granted storage on the same application.
        if (storage) shadowOf(app).grantPermissions(STORAGE); else shadowOf(app).denyPermissions(STORAGE);
        SelfiCamera camera = Robolectric.buildActivity(SelfiCamera.class, new Intent(app, SelfiCamera.class)).setup().get();
        // Lets work posted during setup run before any assertion looks at the screen.
        TestSupport.idle();
        return camera;
    }

    /**
     * Idles after the click so posted work, such as the capture chain, finishes before the caller
     * asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads the background colour of the thumbnail whose view id is its gallery position; tests
     * expect black on the selected one and white on the rest.
     */
    private static int mark(Activity a, int filter) {
        return ((ColorDrawable) a.findViewById(filter).getBackground()).getColor();
    }

    private static Intent preview(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started screen and fails if it is not Preview.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Preview.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Bitmap saved(Intent preview) {
        // Gives null when the file_cap extra is missing or its file is not an image.
        return BitmapFactory.decodeFile(preview.getStringExtra("file_cap"));
    }

    /** Answers the one permission the screen asked for, as the system's dialog does. */
    private void answer(Activity a, String permission, int result) {
        // Checks that exactly this one permission was asked; taking the dialog's intent off the
        // queue also lets a later preview call find Preview next.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // Granting before the callback lets a permission check inside onRequestPermissionsResult
        // already see the grant.
        if (result == PERMISSION_GRANTED) shadowOf(app).grantPermissions(permission);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
    }

    @Test
    public void opensCameraOneFirstAndEachSwitchTapMovesToTheNextCamera() {
        // With back at id 0 and front at id 1, the screen opens id 1 first.
        SelfiCamera a = start(false, CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Waiting 3 s puts the tap past the 2.5 s window in which a switch tap is ignored.
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        click(a, R.id.img_switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(a, R.id.img_switch_camera); // within 2.5 s: ignored
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        // With two cameras the id after 0 wraps back to 1.
        click(a, R.id.img_switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aSingleCameraHidesTheSwitchAndADeniedCameraPermissionCloses() {
        SelfiCamera a = start(false, CAMERA_FACING_BACK);
        assertEquals(GONE, a.findViewById(R.id.img_switch_camera).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // The second screen is built after the camera permission is withdrawn, so it must ask; the
        // denied answer finishes it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SelfiCamera b = Robolectric.buildActivity(SelfiCamera.class).setup().get();
        answer(b, Manifest.permission.CAMERA, PERMISSION_DENIED);
        assertTrue(b.isFinishing());
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatCannotBeOpenedSaysSo() {
        // Storage is granted, so opening the camera is the only step left to fail.
        start(true, CAMERA_FACING_BACK);
        assertTrue(ShadowToast.showedToast("Could not open the camera, try again"));
    }

    @Test
    public void theOrientationListenerStopsAndStartsWithTheScreen() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The added accelerometer gives the screen a sensor; the counts below show one listener
        // while started and none after stop.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        TestSupport.hostSettings();
        ActivityController<SelfiCamera> screen = Robolectric.buildActivity(SelfiCamera.class).setup();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        screen.stop();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        screen.start();
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void filterGalleryShowsSixteenNamedThumbnailsAndATapAppliesMarksAndNamesOne() throws Exception {
        SelfiCamera a = start(false, CAMERA_FACING_BACK);
        assertEquals(Color.BLACK, mark(a, 0));
        click(a, R.id.filter);
        assertEquals(VISIBLE, a.findViewById(R.id.fil_layout).getVisibility());
        LinearLayout gallery = a.findViewById(R.id.effects_gallery);
        assertEquals(16, gallery.getChildCount());
        assertEquals("LORD KELVIN", ((TextView) gallery.getChildAt(8).findViewById(R.id.fil_name)).getText().toString());
        // mFilter is read by reflection so the test can see that the tap installed a new filter
        // object, not only a new label.
        Field live = SelfiCamera.class.getDeclaredField("mFilter");
        live.setAccessible(true);
        Object first = live.get(a);
        // Thumbnail view ids are their positions, so id 8 is the ninth thumbnail, named LORD
        // KELVIN above.
        click(a, 8);
        assertNotSame(first, live.get(a));
        TestSupport.screenshot(a, "SelfiCamera");
        assertEquals("LORD KELVIN", text(a, R.id.filter_name));
        assertEquals(Color.BLACK, mark(a, 8));
        assertEquals(Color.WHITE, mark(a, 0));
        click(a, R.id.hide);
        assertEquals(INVISIBLE, a.findViewById(R.id.fil_layout).getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.bar2).getVisibility());
        click(a, R.id.filter);
        a.onBackPressed(); // closes the panel, not the screen
        assertEquals(INVISIBLE, a.findViewById(R.id.fil_layout).getVisibility());
        assertFalse(a.isFinishing());
        // With the panel closed, the second back press finishes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void randomFilterAppliesOneOfTheSixteenAndShowsAndMarksIt() {
        SelfiCamera a = start(true, CAMERA_FACING_BACK);
        click(a, R.id.random);
        // The chosen position is recovered from the shown name; the loop then requires the black
        // mark on that position alone.
        int chosen = Arrays.asList(a.filter_names).indexOf(text(a, R.id.filter_name));
        for (int i = 0; i < 16; i++) {
            assertEquals(i == chosen ? Color.BLACK : Color.WHITE, mark(a, i));
        }
        // Storage is granted, so the capture goes straight to Preview carrying the same position.
        click(a, R.id.button_capture);
        assertEquals(chosen, preview(a).getIntExtra("filterPos", -1));
    }

    @Test
    public void rectangleShowsTwoStripsLeavingASquareAndSquareHidesThem() {
        SelfiCamera a = start(false, CAMERA_FACING_BACK);
        View rl = a.findViewById(R.id.rl), strip1 = a.findViewById(R.id.strip1), strip2 = a.findViewById(R.id.strip2);
        click(a, R.id.rectangle);
        assertEquals(VISIBLE, strip1.getVisibility());
        assertEquals(VISIBLE, strip2.getVisibility());
        // Each strip covers half the height left after a square of the width: an rl 1000 high and
        // 600 wide gives two 200 strips around a 600x600 square.
        assertEquals((rl.getHeight() - rl.getWidth()) / 2, strip2.getHeight());
        assertEquals(VISIBLE, a.findViewById(R.id.square).getVisibility());
        click(a, R.id.square);
        assertEquals(INVISIBLE, strip1.getVisibility());
        assertEquals(INVISIBLE, strip2.getVisibility());
        assertEquals(VISIBLE, a.findViewById(R.id.rectangle).getVisibility());
    }

    @Test
    public void timerCountsTheSetSecondsDownAndThenShoots() {
        SelfiCamera a = start(true, CAMERA_FACING_BACK);
        click(a, R.id.timer);
        assertEquals(VISIBLE, a.findViewById(R.id.bar1).getVisibility());
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(3);
        // Moving the bar to 3 sets the countdown to 3 seconds.
        assertEquals("3", text(a, R.id.time_set));
        click(a, R.id.button_capture);
        // Right after the tap no second has passed, so the label still reads 3.
        assertEquals("3", text(a, R.id.time_set));
        // At 2.8 s no shot has started; the last 0.2 s brings the total to the set 3 s and Preview
        // opens.
        ShadowLooper.idleMainLooper(2800, MILLISECONDS);
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        preview(a);
    }

    @Test
    public void captureSavesTheJpegAndOpensPreviewWithFramingCameraAndFilter() {
        SelfiCamera a = start(true, CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
        click(a, R.id.filter);
        // Selects the thumbnail at position 4, which Preview must receive as filterPos.
        click(a, 4);
        click(a, R.id.hide);
        click(a, R.id.rectangle);
        click(a, R.id.button_capture);
        Intent intent = preview(a);
        Bitmap photo = saved(intent);
        // The saved file keeps the 120x160 size that FocusingCamera encoded.
        assertEquals(120, photo.getWidth());
        assertEquals(160, photo.getHeight());
        // flag is 1 after the rectangle framing was chosen.
        assertEquals(1, intent.getIntExtra("flag", -1));
        assertEquals(4, intent.getIntExtra("filterPos", -1));
        // cameraId names whichever camera was open for the shot.
        assertEquals(ShadowCamera.getLastOpenedCameraId(), intent.getIntExtra("cameraId", -1));
        assertTrue(intent.hasExtra("rotation"));
    }

    @Test
    public void captureWithoutStorageAsksAndSavesWhenGrantedOrClosesWhenDenied() {
        SelfiCamera a = start(false, CAMERA_FACING_BACK);
        // Without storage the capture asks first; the grant lets it save and open Preview.
        click(a, R.id.button_capture);
        answer(a, STORAGE, PERMISSION_GRANTED);
        assertEquals(120, saved(preview(a)).getWidth());

        // The second screen starts with storage denied again and finishes when the request is
        // refused.
        SelfiCamera b = start(false, CAMERA_FACING_BACK);
        click(b, R.id.button_capture);
        answer(b, STORAGE, PERMISSION_DENIED);
        assertTrue(b.isFinishing());
    }

    @Test
    public void galleryButtonOpensPreviewToPickAnImageAskingForStorageFirst() {
        SelfiCamera a = start(true, CAMERA_FACING_BACK);
        // With storage granted, the gallery button opens Preview at once with no captured file.
        click(a, R.id.gallery);
        assertFalse(preview(a).hasExtra("file_cap"));

        SelfiCamera b = start(false, CAMERA_FACING_BACK);
        // Without storage the tap asks first and opens Preview only after the grant.
        click(b, R.id.gallery);
        answer(b, STORAGE, PERMISSION_GRANTED);
        preview(b);
    }
}
