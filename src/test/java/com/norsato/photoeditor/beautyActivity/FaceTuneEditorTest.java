/*
 * Tests FaceTuneEditor, the screen the other tools return to. Opening on a JPEG must scale it to
 * screen width, keep a copy under the temp folder, and find 68 landmarks inside the drawn oval.
 * Each tool button starts its screen for a result with a request code and an options extra, and
 * the returned file replaces the shown photo while a cancel keeps it. Done saves a PNG, announces
 * it to the media scanner and opens sharing, but not after an edit that can't be read. The back
 * button and back key differ in finishing and in removing the temp folder.
 */
package com.norsato.photoeditor.beautyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsato.photoeditor.TestSupport;
import com.norsato.photoeditor.beautyActivity.FaceTuneEditor.Options;
import com.norsato.photoeditor.beautyedit.AppUtils;
import com.norsato.photoeditor.beautyedit.Landmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import jsn.beautyplusmagicselfie.R;

@RunWith(RobolectricTestRunner.class)
public class FaceTuneEditorTest {

    /**
     * Every file the tests write goes under the app's cache directory.
     */
    static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** Opens the editor as Preview does, on the photo (none: an unreadable path). */
    static FaceTuneEditor open(Bitmap photo) throws Exception {
        // none.jpg is never written, so the editor gets a path with no file behind it.
        File in = file(photo == null ? "none.jpg" : "in.jpg");
        if (photo != null) TestSupport.write(photo, in, Bitmap.CompressFormat.JPEG);
        TestSupport.hostSettings();
        FaceTuneEditor a = Robolectric.buildActivity(FaceTuneEditor.class,
                new Intent().putExtra("imagePath", in.getPath())).setup().get();
        // The paused Choreographer holds the dialog's first frame; its sync barrier blocks onPostExecute.
        TestSupport.idle();
        return a;
    }

    static Bitmap shown(Activity a, int id) {
        // The cast chain expects a BitmapDrawable in the view and throws otherwise.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void opensPhotoAtScreenWidthSavesCopyAndFindsFaceInTheOval() throws Exception {
        FaceTuneEditor a = open(TestSupport.face(640, 800));
        // The 640x800 photo keeps its ratio at screen width: a width of 480 gives 480 * 800 / 640
        // = 600.
        int w = TestSupport.screenWidth(), h = w * 800 / 640;
        assertEquals(w, shown(a, R.id.editor_image_view).getWidth());
        a.findViewById(R.id.layoutBlemish).performClick();
        // The blemish screen's start intent carries the working copy; its place under
        // TEMP_FOLDER_NAME and its height equal to h show that the copy is the scaled photo.
        String copy = shadowOf(a).getNextStartedActivity().getStringExtra("imagePath");
        assertTrue(copy.startsWith(AppUtils.TEMP_FOLDER_NAME));
        assertEquals(h, BitmapFactory.decodeFile(copy).getHeight());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(68, FaceTuneEditor.faceLandmarks.size());
        for (Landmark l : FaceTuneEditor.faceLandmarks) {
            PointF p = l.getPosition();
            // Each landmark is normalised against the ellipse of TestSupport.face's oval, centred
            // with half-axes w/4 and 0.35h (x from 0.25w to 0.75w, y from 0.15h to 0.85h); a sum
            // under 1.1 allows points just past its edge.
            float dx = (p.x - w / 2f) / (w / 4f), dy = (p.y - h / 2f) / (h * 0.35f);
            assertTrue(dx * dx + dy * dy < 1.1f);
        }
    }

    @Test
    public void photoWithoutSkinToneSaysNoFaceAndUnreadableOneCloses() throws Exception {
        // A plain background gives the toast and no landmarks but leaves the screen open; an
        // unreadable path closes it.
        FaceTuneEditor a = open(TestSupport.plain(200, 200, TestSupport.BACKGROUND));
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        assertTrue(FaceTuneEditor.faceLandmarks.isEmpty());
        assertFalse(a.isFinishing());
        a = open(null);
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = TestSupport.BrokenRaw.class)
    public void aModelCopyThatBreaksOffLeavesNoFileForTheNextRunToTrust() throws Exception {
        // BrokenRaw fails the model copy after 16 bytes; the editor then reports no face and must
        // not leave the broken detector file behind.
        FaceTuneEditor a = open(TestSupport.face(320, 400));
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getFilesDir(), "shape_detector.dat").exists());
    }

    @Test
    public void noseShowsSeekBarThatScalesPhotoFromOne() throws Exception {
        FaceTuneEditor a = open(TestSupport.face(320, 400));
        View bar = a.findViewById(R.id.seekbarlayout), photo = a.findViewById(R.id.editor_image_view);
        assertEquals(View.GONE, bar.getVisibility());
        a.findViewById(R.id.layoutnose).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekBar);
        seekBar.setProgress(5);
        // Progress 5 gives scale 1.5 and 0 gives 1, consistent with 1 + progress / 10.
        assertEquals(1.5f, photo.getScaleX(), 1e-6f);
        seekBar.setProgress(0);
        assertEquals(1f, photo.getScaleX(), 1e-6f);
    }

    /** The host's MediaStore gives a blank 100 px bitmap for any Uri; this lets Android's read the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaStore {
    }

    @Test
    @Config(shadows = RealMediaStore.class)
    public void eachToolOpensItsScreenAndItsReturnedEditReplacesPhotoButCancelKeepsIt() throws Exception {
        FaceTuneEditor a = open(TestSupport.face(320, 400));
        // Parallel arrays, one column per tool: button, label (0 for accessories, whose label
        // isn't checked), expected screen, options extra and request code. Lips, blush and
        // foundation share LipColorActivity and code 200 and differ only in the Options extra.
        int[] tools = {R.id.layoutEyes, R.id.layoutLips, R.id.layoutBlush, R.id.layoutFoundation,
                R.id.layoutBlemish, R.id.layoutBlur, R.id.layoutWhitten, R.id.layoutAccessories};
        int[] words = {R.id.txt_eyes, R.id.txt_lips, R.id.txt_blush, R.id.txt_foundation,
                R.id.txt_blemish, R.id.txt_blur, R.id.txt_whitten, 0};
        Class<?>[] screens = {EyeColorActivity.class, LipColorActivity.class, LipColorActivity.class,
                LipColorActivity.class, BlemishActivity.class, BlurActivity.class, WhittenTeethActivity.class,
                AccessoriesActivity.class};
        Options[] options = {null, Options.LIPCOLOR, Options.BLUSH, Options.FOUNDATION, null, null, null, null};
        int[] codes = {100, 200, 200, 200, 300, 400, 500, 400};
        int active = a.getResources().getColor(R.color.drawable_active);
        String path = null;
        for (int i = 0; i < tools.length; i++) {
            // Nose goes first each round so the seek bar is visible, and every tool must hide it
            // again.
            a.findViewById(R.id.layoutnose).performClick();
            a.findViewById(tools[i]).performClick();
            assertEquals(View.GONE, a.findViewById(R.id.seekbarlayout).getVisibility());
            if (words[i] != 0) assertEquals(active, ((TextView) a.findViewById(words[i])).getCurrentTextColor());
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(codes[i], started.requestCode);
            assertEquals(options[i], started.intent.getSerializableExtra("isBlushChecked"));
            // From the second tool on, the started screen must get the file the previous tool
            // returned, so edits build on each other.
            if (path != null) assertEquals(path, started.intent.getStringExtra("imagePath"));
            // Each fake edit is 10 + i px wide, so the shown width tells which result was taken.
            path = TestSupport.write(TestSupport.plain(10 + i, 20, 0xFF00FF00), file(i + ".png"), Bitmap.CompressFormat.PNG);
            shadowOf(a).receiveResult(started.intent, codes[i], new Intent().setData(Uri.fromFile(new File(path))));
            Bitmap edited = shown(a, R.id.editor_image_view);
            assertEquals(10 + i, edited.getWidth());
            // A cancel with no data must leave the very same bitmap object shown.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            assertSame(edited, shown(a, R.id.editor_image_view));
        }
    }

    @Test
    @Config(shadows = RealMediaStore.class)
    public void doneSavesPngUnderAppFolderAnnouncesItAndOpensShareButNotAfterAFailedSave() throws Exception {
        FaceTuneEditor a = open(TestSupport.face(320, 400));
        a.findViewById(R.id.facetuneditor_done_btn).performClick();
        File saved = new File(Glob.savedImagePath);
        // The saved file sits in a folder named Glob.app_name directly under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), Glob.app_name), saved.getParentFile());
        BitmapFactory.Options png = new BitmapFactory.Options();
        BitmapFactory.decodeFile(saved.getPath(), png);
        // outMimeType gives the format actually written, whatever the file's name says.
        assertEquals("image/png", png.outMimeType);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be the scan request for that file's Uri.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals(Uri.fromFile(saved), sent.get(sent.size() - 1).getData());
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Share_Activity.class.getName(), share.getComponent().getClassName());
        assertTrue((share.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // An edit that can't be read back leaves no photo to save.
        a.findViewById(R.id.layoutBlemish).performClick();
        // gone.png is never written, so the returned Uri points at nothing.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 300,
                new Intent().setData(Uri.fromFile(file("gone.png"))));
        a.findViewById(R.id.facetuneditor_done_btn).performClick();
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
        // Whatever savedImagePath now holds must not exist as a file, and no share screen may
        // start.
        assertFalse(new File(Glob.savedImagePath).exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backButtonOpensMainAndBackKeyDeletesTempFolder() throws Exception {
        FaceTuneEditor a = open(TestSupport.face(320, 400));
        a.findViewById(R.id.back).performClick();
        // The back button starts MainActivity without finishing and leaves the temp folder in
        // place.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(a.isFinishing());
        assertTrue(new File(AppUtils.TEMP_FOLDER_NAME).exists());
        // The back key finishes the screen and removes the temp folder.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        TestSupport.screenshot(a, "FaceTuneEditorClosing"); // the closing screen still draws
        assertFalse(new File(AppUtils.TEMP_FOLDER_NAME).exists());
    }
}
