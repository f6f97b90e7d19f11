/*
 * Drives AccessoriesActivity under Robolectric the way FaceTuneEditor opens it. Each test writes a
 * synthetic face photo as a JPEG, starts the screen on that path and lets the main looper run. It
 * then opens categories and taps list items, and checks where the placed sticker views land
 * against the static faceLandmarks and rect the screen leaves behind. Helpers read sticker bounds,
 * rendered layer pixels, the photo view's bitmap and the bottom panel's visibility; toasts, the
 * result code and the returned file cover the rest.
 */
package com.norsato.photoeditor.beautyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norsato.photoeditor.TestSupport;
import com.norsato.photoeditor.beautyedit.AppUtils;
import com.norsato.photoeditor.beautyedit.BeautyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import jsn.beautyplusmagicselfie.R;

@RunWith(RobolectricTestRunner.class)
public class AccessoriesActivityTest {
    /**
     * The screen from the latest open call; every helper below reads its views.
     */
    private Activity a;

    /** A face photo of the screen's width, as FaceTuneEditor hands it on, ACROSS:DOWN. */
    private static Bitmap face(int across, int down) {
        // Width is the host's, height follows the ratio with integer division: for a 4:3 request
        // on a 480 px width, 480 * 3 / 4 = 360.
        return TestSupport.face(TestSupport.screenWidth(), TestSupport.screenWidth() * down / across);
    }

    /** Opens the screen as FaceTuneEditor does; null: no file. */
    private void open(Bitmap photo) throws Exception {
        // With a null photo the path names a file called none that is never written, so the screen
        // starts on a missing file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), photo == null ? "none" : "acc.jpg");
        if (photo != null) TestSupport.write(photo, file, Bitmap.CompressFormat.JPEG);
        // Must come before the build, and the idle after it lets the detection and dialog work
        // posted on the looper finish before any assertion.
        TestSupport.hostSettings();
        a = Robolectric.buildActivity(AccessoriesActivity.class, new Intent().putExtra("imagePath", file.getPath())).setup().get();
        TestSupport.idle();
    }


    private void click(int id) {
        a.findViewById(id).performClick();
    }

    /** Taps item i of the list as a finger does. */
    private void tap(int i) {
        TestSupport.idle();
        RecyclerView list = a.findViewById(R.id.stickersRecyclerView);
        // findViewHolderForAdapterPosition gives null for an item not laid out, so the idle above
        // lets the list lay out first; an item off screen would fail here with a
        // NullPointerException.
        View item = list.findViewHolderForAdapterPosition(i).itemView;
        // The centre is in the list's own coordinates, so the events go through the list's touch
        // handling rather than a direct performClick.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 20 ms after the down, far short of a long press, so the pair reads as a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    /**
     * Opens a category's panel, then picks an item from its list.
     */
    private void place(int category, int item) {
        click(category);
        tap(item);
    }

    private ViewGroup stickers() {
        return a.findViewById(R.id.stickersView);
    }

    /** Where sticker n's image lies on the photo. */
    private Rect image(int n) {
        // Placed stickers start at child 1; child 0 is present with nothing placed, as the count
        // of 1 after a save or close shows.
        View s = stickers().getChildAt(n);
        return new Rect(s.getLeft() + s.getPaddingLeft(), s.getTop() + s.getPaddingTop(),
                s.getRight() - s.getPaddingRight(), s.getBottom() - s.getPaddingBottom());
    }

    private int shown(int x, int y) {
        // Draws the whole sticker layer into a fresh bitmap, so a pixel check sees what the layer
        // paints, tint included, not the drawable's raw pixels.
        Bitmap b = Bitmap.createBitmap(stickers().getWidth(), stickers().getHeight(), Bitmap.Config.ARGB_8888);
        stickers().draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    private Bitmap photo() {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.sourceImageView)).getDrawable()).getBitmap();
    }

    private static PointF point(int i) {
        // faceLandmarks is static, so it holds what the most recently opened screen found.
        return AccessoriesActivity.faceLandmarks.get(i).getPosition();
    }

    private int panel() {
        return a.findViewById(R.id.bottomLayout).getVisibility();
    }

    @Test
    public void opensFindingTheFaceAndWithoutOneNoCategoryOpens() throws Exception {
        open(face(4, 3));
        // The synthetic oval must be found as a face, with 68 landmarks and no toast.
        assertEquals(68, AccessoriesActivity.faceLandmarks.size());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A photo without the skin colour has no face, and the categories that need one then leave
        // the panel hidden.
        open(TestSupport.plain(320, 240, TestSupport.BACKGROUND));
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.gogglesLayout, R.id.hairLayout, R.id.earLayout}) {
            click(id);
            assertEquals(View.GONE, panel());
        }
        // With no file at the path the screen closes straight away with its own toast.
        open(null);
        assertTrue(a.isFinishing());
        assertEquals("unsupported image file", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = TestSupport.BrokenRaw.class)
    public void aModelCopyThatBreaksOffLeavesNoFileForTheNextRunToTrust() throws Exception {
        // BrokenRaw makes every raw resource fail after 16 bytes, so copying the model fails; the
        // screen reports no face, and the broken detector file must not remain for a later run to
        // load.
        open(face(4, 3));
        assertEquals("Could not find face...", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(a.getFilesDir(), "shape_detector.dat").exists());
    }

    @Test
    public void eachCategoryPlacesItsStickerWhereItsLocationFallsOnTheFace() throws Exception {
        open(face(4, 3));
        // The face box the screen keeps statically; hair and headwear are measured against it.
        Rect face = AccessoriesActivity.rect;
        place(R.id.gogglesLayout, 1);
        assertEquals(View.VISIBLE, panel());
        // The goggles are centred between landmarks 39 and 42, as wide as the span from 1 to 15
        // and centred on 36's height; a 1 px tolerance absorbs rounding.
        assertEquals((point(39).x + point(42).x) / 2, image(1).exactCenterX(), 1);
        assertEquals(point(15).x - point(1).x, image(1).width(), 1);
        assertEquals(point(36).y, image(1).exactCenterY(), 1);
        place(R.id.hairLayout, 0);
        // Still two children: a pick from another category leaves one unsaved sticker, the hair,
        // at child 1, twice the face box wide.
        assertEquals(2, stickers().getChildCount());
        assertEquals(2 * face.width(), image(1).width());
        assertEquals(face.exactCenterX(), image(1).exactCenterX(), 1);
        for (int id : new int[]{R.id.crownLayout, R.id.hairbandLayout}) {
            place(id, 2);
            // Crown and hairband sit on the face box, their bottom edge at its top.
            assertEquals(face.top, image(1).bottom, 1);
        }
        place(R.id.necklaceLayout, 0);
        assertEquals(point(1).x, image(1).left, 1);
        place(R.id.earLayout, 0);
        // Ears come as a pair: two stickers, centred on landmarks 1 and 15, reaching below
        // landmark 1.
        assertEquals(3, stickers().getChildCount());
        assertEquals(point(1).x, image(1).exactCenterX(), 1);
        assertEquals(point(15).x, image(2).exactCenterX(), 1);
        assertTrue(image(1).bottom > point(1).y);
    }

    @Test
    public void hairColourTintsThePlacedHairOnlyAfterOneIsChosen() throws Exception {
        open(face(4, 3));
        click(R.id.hairLayout);
        click(R.id.HairColorLayout);
        // Before any hair is placed, the colour option refuses with a toast.
        assertEquals("select hair pattern first", ShadowToast.getTextOfLatestToast());
        tap(0);
        // A point 5 px inside the hair's top edge, clamped at 0 in case the sticker starts above
        // the layer.
        int x = image(1).centerX(), y = Math.max(image(1).top, 0) + 5;
        assertEquals(0xFFF5F5F5, shown(x, y));
        click(R.id.HairColorLayout);
        tap(2);
        // The tint multiplies: for blue, green and red (shifts 0, 8, 16) the shown channel is the
        // palette channel times 0xF5 / 255, the hair's own grey; a channel of 128 gives 128 * 245
        // / 255 ≈ 123, within 2.
        int c = BeautyHelper.colorPaletteHairColor[2], s = shown(x, y);
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(((c >> shift) & 0xFF) * 0xF5 / 255f, (s >> shift) & 0xFF, 2);
        }
    }

    @Test
    public void saveFlattensStickersCloseDropsThemAndExpandHidesThePanel() throws Exception {
        open(face(4, 3));
        place(R.id.gogglesLayout, 0);
        Rect r = image(1);
        // Before saving, the goggles' left edge shows white on the layer.
        assertEquals(0xFFFFFFFF, shown(r.left, r.centerY()));
        // Save draws the sticker into the photo and removes it: the box's centre pixel turns black
        // in the photo, yet the left-edge pixel isn't the white the layer showed.
        click(R.id.saveSticker);
        assertEquals(1, stickers().getChildCount());
        assertEquals(View.GONE, panel());
        assertEquals(0xFF000000, photo().getPixel(r.centerX(), r.centerY()));
        assertNotEquals(0xFFFFFFFF, photo().getPixel(r.left, r.centerY()));
        // Taken before the crown is placed, so after close the same pixel proves close drew
        // nothing into the photo.
        int before = photo().getPixel(160, 20);
        place(R.id.crownLayout, 0);
        click(R.id.closeSticker);
        assertEquals(1, stickers().getChildCount());
        assertEquals(View.GONE, panel());
        assertEquals(before, photo().getPixel(160, 20));
        place(R.id.hairbandLayout, 0);
        // Expand hides the panel and shows the category strip but keeps the unsaved hairband on
        // the layer.
        click(R.id.expandLayout);
        assertEquals(View.GONE, panel());
        assertEquals(View.VISIBLE, a.findViewById(R.id.horizontalStickerScrollView).getVisibility());
        assertEquals(2, stickers().getChildCount());
    }

    @Test
    public void doneReturnsAPngOfAPortraitPhotosOwnSizeWithTheStickersUnder400() throws Exception {
        // A 3:4 portrait, so the check that the saved file keeps the photo's width and height is
        // made on a shape taller than wide.
        Bitmap photo = face(3, 4);
        open(photo);
        place(R.id.gogglesLayout, 2);
        click(R.id.accessoriesDone);
        assertTrue(a.isFinishing());
        // Done finishes with 400 and a file Uri under AppUtils.FOLDER_NAME ending in .png.
        assertEquals(400, shadowOf(a).getResultCode());
        String path = shadowOf(a).getResultIntent().getData().getPath();
        assertTrue(path.startsWith(AppUtils.FOLDER_NAME) && path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(photo.getWidth(), saved.getWidth());
        assertEquals(photo.getHeight(), saved.getHeight());
        // The goggles lie between the eyes, on the eye line.
        assertEquals(0xFF00897B, saved.getPixel((int) (point(39).x + point(42).x) / 2, (int) point(36).y));
    }
}
