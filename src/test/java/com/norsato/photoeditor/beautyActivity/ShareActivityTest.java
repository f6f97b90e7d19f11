package com.norsato.photoeditor.beautyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.norsato.photoeditor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import jsn.beautyplusmagicselfie.R;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void showsThePhotoTheEditorSavedAndSharesItAsImageThroughChooser() throws Exception {
        FaceTuneEditor editor = FaceTuneEditorTest.open(TestSupport.face(320, 400));
        editor.findViewById(R.id.facetuneditor_done_btn).performClick();
        Share_Activity a = Robolectric.buildActivity(Share_Activity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        // sameAs compares dimensions and pixels, not object identity.
        assertTrue(FaceTuneEditorTest.shown(a, R.id.share_image)
                .sameAs(FaceTuneEditorTest.shown(editor, R.id.editor_image_view)));
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File(Glob.savedImagePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
