/*
 * Checks, under Robolectric, that the app's launcher entry resolves to MainActivity, that its
 * camera and gallery buttons start SelfiCamera and Preview, and that Glob.isOnline follows the
 * active network's state. The first test reads the launch intent from the package manager and
 * loads its class by name, so a manifest pointing at another activity fails the test. The second
 * swaps the shadowed ConnectivityManager's active network between none, connecting and
 * disconnected, and reads isOnline after each swap.
 */
package com.norsato.photoeditor.beautyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norsato.photoeditor.TestSupport;
import com.norsato.photoeditor.selficam.Preview;
import com.norsato.photoeditor.selficam.SelfiCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import jsn.beautyplusmagicselfie.R;

/**
 * Also the app's start (README): it launches the manifest's LAUNCHER activity as Android does and
 * saves what it shows to target/screens/MainActivity.png.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsMainActivityWhoseButtonsOpenCameraAndGallery() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry; without one this returns
        // null and the next line throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume, as a real launch would.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(main instanceof MainActivity);
        // A zero-length screenshot fails here, so a screen that drew nothing is caught.
        assertTrue(TestSupport.screenshot(main, "MainActivity").length() > 0);

        main.findViewById(R.id.camera).performClick();
        // getNextStartedActivity takes the latest started intent off the shadow's queue, so each
        // click is checked against its own intent.
        assertEquals(SelfiCamera.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.gallery).performClick();
        assertEquals(Preview.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void isOnlineOnlyWithAConnectedOrConnectingNetwork() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Glob.isOnline(app));
        // A network that is only connecting already counts as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(Glob.isOnline(app));
        // A network that is present but disconnected must read as offline, so isOnline has to
        // check its state and not only whether it exists.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Glob.isOnline(app));
    }
}
