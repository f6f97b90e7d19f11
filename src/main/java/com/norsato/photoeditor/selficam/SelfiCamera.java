/*
 * Runs a full-screen camera screen that draws the live preview through GPUImage with a chosen
 * color filter, takes a still photo after an optional countdown, saves it, and opens Preview with
 * the file path and capture settings. onCreate wires the views, ads, thumbnails and the camera
 * permission request. onStart and onStop open and release the camera through the inner
 * CameraLoader. Thumbnail taps and the random button go through Image_effect, which hands the
 * chosen filter to switchFilterTo. The capture button starts countDown and posts mCaptureRunnable
 * after the same number of seconds; that runnable focuses, takePicture decodes and saves the JPEG,
 * and openPreview starts the next screen, or a storage permission request first resumes the flow
 * in onRequestPermissionsResult.
 */
package com.norsato.photoeditor.selficam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.photoeditor.beautyActivity.Glob;
import com.norsato.photoeditor.utils.ScanFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import jsn.beautyplusmagicselfie.R;

public class SelfiCamera extends Activity implements View.OnClickListener {

    /**
     * Request codes told apart in onRequestPermissionsResult: 100 continues opening the gallery,
     * 110 continues saving a just-taken photo, 111 opens the camera once access is granted.
     */
    private static final int REQUEST_PERMISSION_STORAGE1 = 100;
    private static final int REQUEST_PERMISSION_STORAGE = 110;
    private static final int REQUEST_PERMISSION_CAMERA = 111;
    private InterstitialAd mInterstitialAd;
    GLSurfaceView glSurfaceView;
    private GPUImage mGPUImage;
    private GPUImageFilter mFilter;
    private CameraLoader mCamera;
    /**
     * Upper bound on picture width used by determineBestSize when it picks the capture resolution.
     */
    private static final int PICTURE_SIZE_MAX_WIDTH = 1280;

    /**
     * Static, so it outlives one instance of this activity and remembers the last camera choice.
     * CameraLoader.onResume reads it on two-camera devices (0 opens id 1, 1 opens id 0), and
     * CameraLoader.switchCamera writes it. It starts at 0, so the first open uses id 1.
     */
    private static int count;
    private RelativeLayout camera_layout;
    private TextView seekBarValue;
    private boolean activityFinished=false;
    private View strip1;
    private View strip2;
    private Context mContext;
    /**
     * cap_bitmap holds the decoded capture from takePicture until it is saved; clearBitmap
     * recycles it. cap_clicked is true from the capture press until openPreview, and onPause and
     * onResume use it to tell whether a countdown has to be suspended and resumed.
     */
    Bitmap cap_bitmap=null;
    boolean cap_clicked=false;
    private TextView text = null;
    /**
     * countDown writes the seconds still showing into count_onpause; onPause copies that into
     * count_onresume, so onResume restarts from there. Example: a 5 second timer paused while "3"
     * shows resumes at 3 and posts the capture 3000 ms later.
     */
    int count_onpause=0,count_onresume=0;
    /**
     * Index of the last filter applied by Image_effect; openPreview sends it to Preview as
     * "filterPos".
     */
    int filterPosition=0;
    /**
     * Display names indexed like image_effect, so filter_names[i] labels thumbnail i and the
     * filter that Image_effect(i) applies.
     */
    String filter_names[]={
        "1977",
        "AMARO",
        "BRANNAN",
        "EARLYBIRD",
        "HEFE",
        "HUDSON",
        "INKWELL",
        "LOMO",
        "LORD KELVIN",
        "NASHVILLE",
        "RISE",
        "SIERRA",
        "SUTRO",
        "TOASTER",
        "VALENCIAL",
        "XPROLL"
    };
    private View background;
    private View overlay_view;
    private CameraHelper mCameraHelper;

    int activeColor,deactiveColor;
    /**
     * iv is a shared scratch field that the thumbnail loops point at each thumbnail in turn.
     */
    ImageView iv, timer, effects, random_filter, square, line, rectangle, switch_camera, capture, gallery,imageView;
    private TextView fil_name;
    private ImageButton hide;

    private LinearLayout fil_layout,bar2,bar3;
    private LinearLayout effects_gallery;
    private SeekBar time_bar;
    /**
     * 1 after setPreviewRectangle shows the framing strips, 0 initially and after
     * setPreviewSquare; openPreview passes it to Preview as "flag".
     */
    int flag = 0;
    private Dialog picmaker_dialog=null;

    /**
     * Index picked by setRandomFilter; it is 0 at start, so onCreate highlights the first
     * thumbnail.
     */
    int currentFilterIndex=0;
    private LinearLayout timer_layout;

    int currentapiVersion;

    /**
     * Thumbnail drawables, one for each filter index from 0 to 15 in the same order as
     * filter_names; addFilterThumbnails and the highlight loops take their length as the thumbnail
     * count.
     */
    private Integer[] image_effect={
            R.drawable.first,
            R.drawable.amaro,
            R.drawable.brannan,
            R.drawable.earlybird,
            R.drawable.hefe,
            R.drawable.hudson,
            R.drawable.inkwell,
            R.drawable.lomo,
            R.drawable.lordkelvin,
            R.drawable.nashville,
            R.drawable.rise,
            R.drawable.sierra,
            R.drawable.sutro,
            R.drawable.toaster,
            R.drawable.valencial,
            R.drawable.xproll
    };

    private boolean isClicked = false;
    private ScanFile scanFile;
    Handler captureHandler;
    /**
     * Runs when the countdown delay expires. With continuous-picture focus, which setUpCamera sets
     * whenever the camera supports it, it shoots at once; otherwise it runs one autofocus pass and
     * shoots in the callback.
     */
    private final Runnable mCaptureRunnable = new Runnable() {
        @Override
        public void run() {
            // The camera may already have been released by onStop, a camera switch or resetchanges
            // before this delayed post runs.
            if (mCamera.mCameraInstance == null) {
                return;            }
            final Camera.Parameters params = mCamera.mCameraInstance.getParameters();
            final String focusMode = params.getFocusMode();

            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                try {

                    takePicture();

                } catch (RuntimeException e) {
                    Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();
                    // On a capture failure the pending work is cancelled, the camera is freed, and
                    // the screen is rebuilt by finishing and starting the same intent again.
                    resetchanges();
                    finish();
                    startActivity(getIntent());
                }
            } else {
                // The shot is taken in the callback whether or not focusing succeeded, because
                // success is not checked.
                mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        try {
                            takePicture();
                        } catch (RuntimeException e) {
                            Toast.makeText(getApplicationContext(), "There is some problem in capturing the image, try again", Toast.LENGTH_SHORT).show();

                            resetchanges();
                            finish();
                            startActivity(getIntent());
                        }
                    }
                });
            }
        }
    };

    /**
     * Countdown length in seconds, written by the seek bar listener from setTimer. 0 means
     * startCaptureImage posts the capture with no delay; clearTimer sets it back to 0.
     */
    int time = 0;


    /**
     * Static copy of the latest OrientationEventListener value, 0 to 359 degrees, or
     * ORIENTATION_UNKNOWN (-1) when the device lies flat.
     */
    private static int rotation;
    private OrientationEventListener orientation;

    /**
     * perms[0] is checked before the camera is used, perms[1] before a photo is saved or the
     * gallery screen is opened.
     */
    String[] perms = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Set to 1 by the listener installed in onCreate when the first interstitial fails to load;
     * after that the filter and gallery buttons act directly without trying the ad.
     */
    private int adfail=0;

    /**
     * Only the array's length is used, giving a uniform index from 0 to length minus 1; with 16
     * thumbnails that is 0 to 15.
     */
    public static int getRandom(Integer[] array) {
        return new Random().nextInt(array.length);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags have to be set before setContentView adds any content, or the
        // framework rejects the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selficam);

        // The interstitial is preloaded here so a later filter or gallery click can show it at
        // once.
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(Glob.Interstitial1);

        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequestInterstitial);

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdFailedToLoad(int errorCode) {
                adfail =1;
            }

            public void onAdOpened() {

            }

            public void onAdLeftApplication() {

            }

            public void onAdClosed() {

            }
        });
        // The banner container stays empty when loadGoogleBanner finds no network.
        RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
        loadGoogleBanner(this,adView);


        mContext = this;


        // While this request is on screen, onStart's setUpCamera fails quietly; a grant reopens
        // the camera through onRequestPermissionsResult, and a denial finishes the activity.
        if (!hasPermission(perms[0]))
        {
            ActivityCompat.requestPermissions(SelfiCamera.this, new String[]{perms[0]}, REQUEST_PERMISSION_CAMERA);
        }
        currentapiVersion = Build.VERSION.SDK_INT;
        scanFile = new ScanFile(mContext);
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.text_color);
        timer = (ImageView) findViewById(R.id.timer);
        effects = (ImageView) findViewById(R.id.filter);
        switch_camera = (ImageView) findViewById(R.id.img_switch_camera);
        capture = (ImageView) findViewById(R.id.button_capture);
        random_filter = (ImageView) findViewById(R.id.random);
        square = (ImageView) findViewById(R.id.square);
        rectangle = (ImageView) findViewById(R.id.rectangle);
        gallery = (ImageView) findViewById(R.id.gallery);
        effects_gallery = (LinearLayout) findViewById(R.id.effects_gallery);
        fil_layout = (LinearLayout) findViewById(R.id.fil_layout);
        hide = (ImageButton) findViewById(R.id.hide);
        // Both helpers must exist before onStart calls mCamera.onResume.
        mCameraHelper = new CameraHelper(mContext);
        mCamera = new CameraLoader();

        glSurfaceView = (GLSurfaceView) findViewById(R.id.surfaceView);
        camera_layout = (RelativeLayout) findViewById(R.id.rl);
        fil_name = (TextView) findViewById(R.id.filter_name);
        seekBarValue = (TextView) findViewById(R.id.time_set);
        strip1 = findViewById(R.id.strip1);
        strip2 = findViewById(R.id.strip2);
        background = findViewById(R.id.background);
        time_bar = (SeekBar) findViewById(R.id.seekBar);
        timer_layout = (LinearLayout) findViewById(R.id.bar1);
        bar2 = (LinearLayout)findViewById(R.id.bar2);
        bar3 = (LinearLayout)findViewById(R.id.bar3);
        line = (ImageView)findViewById(R.id.line);
        // GPUImage draws camera frames into this surface through the current filter;
        // switchFilterTo and requestRender change what it shows.
        mGPUImage = new GPUImage(mContext);
        mGPUImage.setGLSurfaceView(glSurfaceView);

        // Keeps the latest device orientation in degrees. openPreview passes it to Preview as
        // "rotation".
        orientation = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int i) {
                rotation = i;
            }
        };
        // onStart enables it again and onStop disables it, so updates stop while the screen is
        // hidden.
        orientation.enable();

        // The switch button is hidden unless the device reports both a front and a back camera.
        if (!(mCameraHelper.hasFrontCamera() && mCameraHelper.hasBackCamera())) {
            switch_camera.setVisibility(View.GONE);
        }

        // Filter 0 is applied at start, and its name shows in large text for 5 seconds.
        Image_effect(0);
        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[0]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);

        // The full-screen background view is hidden after one second, uncovering the preview.
        background.postDelayed(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.INVISIBLE);
            }
        }, 1000);
        // Order matters: highlightThumbnail finds the thumbnail by the view id that
        // addFilterThumbnails assigns, so the thumbnails must be added first.
        setEventListeners();
        addFilterThumbnails();
        highlightThumbnail(currentFilterIndex);
    }

    /**
     * Thumbnail taps are not wired here; setFilters installs them through
     * setThumbnailClickListeners each time the filter panel opens.
     */
    private void setEventListeners() {
        timer.setOnClickListener(this);
        random_filter.setOnClickListener(this);
        square.setOnClickListener(this);
        rectangle.setOnClickListener(this);
        switch_camera.setOnClickListener(this);
        capture.setOnClickListener(this);
        hide.setOnClickListener(this);
        gallery.setOnClickListener(this);
        effects.setOnClickListener(this);
    }

    /**
     * Shows count on the view, fades it out over 1000 ms, and calls itself with count minus 1 when
     * the fade ends. Example: count 3 shows "3", "2", "1" about one second each and then clears,
     * about 3 seconds in all, matching the time * 1000 delay posted for the capture. The view is
     * kept in text so onPause and resetchanges can stop the fade.
     */
    private void countDown(final TextView textView, final int count) {
        this.text = textView;
        if (count == 0) {
            // When the progress changes, setProgress runs setTimer's listener synchronously if one
            // is installed, which sets time to 0 and writes "0"; the next line then blanks the
            // text.
            time_bar.setProgress(count);
            this.text.setText("");
            return;
        }
        text.setText(String.valueOf(count));

        Animation animationX = new AlphaAnimation(1.0f, 0.0f);
        animationX.setDuration(1000);
        // Records the second now showing so onPause can save it for a later resume.
        count_onpause=count;
        animationX.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {}

            @Override
            public void onAnimationRepeat(Animation arg0) {}

            @Override
            public void onAnimationEnd(Animation arg0) {
                        // The end of each one-second fade drives the next step of the countdown.
                        countDown(text,count-1);
            }
        });
        text.startAnimation(animationX);
    }

    /**
     * The camera and the orientation listener start in onStart and stop in onStop, so they are held
     * only while the activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Picks the camera id from the static count and opens it, or reopens it after onStop
        // released it.
        mCamera.onResume();
        orientation.enable();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // With no timer set, the buttons are turned back on, for example after returning from
        // Preview or a permission dialog.
        if (time<=0){
            enableall();
        }
        else if (cap_clicked) {
            disableall();
            seekBarValue.setText(String.valueOf(count_onresume));
            countDown(seekBarValue,count_onresume);
            captureHandler.postDelayed(mCaptureRunnable, count_onresume * 1000);

        }
        else
            enableall();
    }



    @Override
    protected void onPause() {
        // Cancels the pending capture and stops the fade, then keeps the second that was showing
        // so onResume can continue from it.
        if (cap_clicked){
            captureHandler.removeCallbacks(mCaptureRunnable);
            captureHandler.removeMessages(0);
            text.clearAnimation();
            count_onresume= count_onpause;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Freeing the camera while the screen is hidden lets other apps open it; onStart opens it
        // again.
        mCamera.onPause();
        orientation.disable();
    }

    // Each thumbnail uses its filter index as view id
    private void addFilterThumbnails() {

        // Builds one labelled thumbnail from overlay_layout for each drawable and appends it to
        // the horizontal gallery; afterwards overlay_view and imageView point at the last
        // thumbnail built.
        for (int i = 0; i < image_effect.length; i++) {

            overlay_view = getLayoutInflater().inflate(R.layout.overlay_layout, null);
            imageView = (ImageView) overlay_view.findViewById(R.id.overlay_img);
            TextView overlay_name = (TextView) overlay_view.findViewById(R.id.fil_name);

            overlay_name.setText(filter_names[i]);
            overlay_name.setTextSize(8);
            overlay_name.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // The thumbnail's view id is its filter index, 0 to 15. highlightOnlyThumbnail,
            // highlightThumbnail and setThumbnailClickListeners find thumbnails with
            // findViewById(i), so filter_names and image_effect must stay the same length and in
            // the same order.
            imageView.setId(i);
            imageView.setImageResource(image_effect[i]);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            imageView.setPadding(5, 5, 5, 5);
            effects_gallery.addView(overlay_view);
        }
    }


    /**
     * Gives the thumbnail whose view id equals i a black background to mark it selected.
     */
    private void highlightThumbnail(int i) {
        iv = ((ImageView) findViewById(i));
        iv.setBackgroundColor(Color.BLACK);
    }

    /**
     * Marks only filterIndex in black and turns every other thumbnail white, so a random pick
     * moves the highlight.
     */
    private void highlightOnlyThumbnail(int filterIndex) {
        for (int i = 0; i < image_effect.length; i++) {

            iv = ((ImageView) findViewById(i));
            if (filterIndex == i)
                iv.setBackgroundColor(Color.BLACK);
            else
                iv.setBackgroundColor(Color.WHITE);

        }
    }

    /**
     * Attaches a tap listener to each thumbnail, replacing any set the last time the panel opened.
     */
    private void setThumbnailClickListeners() {
        for (int i = 0; i < image_effect.length; i++) {
            iv = ((ImageView) findViewById(i));
            iv.setOnClickListener(new View.OnClickListener() {

                // This initializer runs when the listener is built, while iv still points at the
                // thumbnail found just above, so filterIndex equals that thumbnail's index.
                int filterIndex = iv.getId();

                @Override
                public void onClick(View v) {

                    // Recolors every thumbnail so the tapped one, matched by view id, is the only
                    // black one.
                    for (int i = 0; i < image_effect.length; i++) {
                        iv = ((ImageView) findViewById(i));
                        if (i == v.getId()) {
                            iv.setBackgroundColor(Color.BLACK);
                        } else {
                            iv.setBackgroundColor(Color.WHITE);
                        }
                    }
                    fil_name.setVisibility(View.VISIBLE);
                    fil_name.setText(filter_names[filterIndex]);
                    fil_name.setTextSize(30);
                    fil_name.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fil_name.setVisibility(View.INVISIBLE);
                        }
                    }, 5000);

                    Image_effect(filterIndex);
                    // Only a hint to the runtime to collect garbage; filter switching does not
                    // depend on it.
                    System.gc();
                }
            });
        }
    }

    /**
     * Asks GPUImageFilterTools for the filter at filterIndex; the callback records the index for
     * Preview, installs the filter, and requests a redraw so the preview changes.
     */
    protected void Image_effect(final int filterIndex) {
        GPUImageFilterTools gpuImageFilterTools = new GPUImageFilterTools();
        gpuImageFilterTools.Applyeffects(filterIndex, getApplicationContext(), new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
            @Override
            public void onGpuImageFilterChosenListener(GPUImageFilter filter) {
                filterPosition = filterIndex;
                switchFilterTo(filter);
                mGPUImage.requestRender();
            }
        });
    }

    /**
     * The first call installs whatever filter is given. After that a filter is installed only when
     * it is non-null and of a different class than the current one, so a filter of the same class
     * keeps the current instance.
     */
    private void switchFilterTo(GPUImageFilter objGPUImageFilter) {
        if (mFilter == null || (objGPUImageFilter != null && !mFilter.getClass().equals(objGPUImageFilter.getClass()))) {
            mFilter = objGPUImageFilter;
            mGPUImage.setFilter(mFilter);
        }
    }

    /**
     * Requests only the JPEG callback. The data is decoded at full size (sample size 1) as
     * ARGB_8888 into cap_bitmap, and the GL view is set to draw on demand. With storage access the
     * image is saved and Preview opens; otherwise the bitmap stays in cap_bitmap until the
     * permission result arrives.
     */
    private void takePicture() {
        mCamera.mCameraInstance.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                int sampleSize = 1;


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;


                cap_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                if (hasPermission(perms[1])) {
                    String filepath = scanFile.saveImage(cap_bitmap);
                    openPreview(filepath);
                } else {
                    ActivityCompat.requestPermissions(SelfiCamera.this, new String[]{perms[1]}, REQUEST_PERMISSION_STORAGE);
                }
            }
        });
    }

    /**
     * Two passes. The first keeps sizes whose width/height ratio is within 0.1 of w/h and takes
     * the one whose height is nearest h; if none fits, the second takes the nearest height
     * regardless of ratio. Example for 640x480 (ratio 1.333): 1280x720 (1.778) is skipped, 800x600
     * differs by 120, 640x480 differs by 0 and wins. A null list gives null.
     */
    private Camera.Size getOptimalPreviewSize(final List<Camera.Size> sizes, final int w, final int h) {
        final double aspectTolerance = 0.1;
        final double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        for (final Camera.Size size : sizes) {
            final double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > aspectTolerance) continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (final Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    private Camera.Size determineBestPictureSize(final Camera.Parameters parameters) {
        final List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
        return determineBestSize(supportedSizes, PICTURE_SIZE_MAX_WIDTH);
    }

    /**
     * Keeps the widest size that is 4:3 under integer division and no wider than
     * PICTURE_SIZE_MAX_WIDTH. Example: from 1920x1440, 1280x960 and 640x480, 1920 is too wide and
     * 1280x960 wins over 640x480. If none qualifies, the first listed size is returned whatever
     * its width.
     */
    protected Camera.Size determineBestSize(final List<Camera.Size> sizes, int widthThreshold) {
        Camera.Size bestSize = null;
        for (Camera.Size currentSize : sizes) {
            // Integer division makes this test loose: 1280x960 gives 320 == 320, 1280x720 gives
            // 320 vs 240 and fails, and 1283x960 also passes as 320 == 320.
            boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
            boolean isBetterSize = (bestSize == null || currentSize.width > bestSize.width);
            boolean isInBounds = currentSize.width <= PICTURE_SIZE_MAX_WIDTH;
            if (isDesiredRatio && isInBounds && isBetterSize) {
                bestSize = currentSize;
            }
        }
        if (bestSize == null) {

            return sizes.get(0);
        }
        return bestSize;
    }


    @Override
    public void onBackPressed() {
        // An open filter panel is closed; otherwise the default back handling closes the screen.
        if (fil_layout.getVisibility() == View.VISIBLE) {
            bar2.setVisibility(View.VISIBLE);
            bar3.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            fil_layout.setVisibility(View.INVISIBLE);
            capture.setEnabled(true);
        }
        else{
            // The default handling finishes the activity; the icons below are then reset to their
            // default drawables.
            super.onBackPressed();

            square.setImageResource(R.drawable.square);
            rectangle.setImageResource(R.drawable.rect);
            gallery.setImageResource(R.drawable.selfie_gallery);
            random_filter.setImageResource(R.drawable.shuffle);
            timer.setImageResource(R.drawable.timer);

        }
    }

    private void actionView(String url) {
        if (isConnectedToInternet()) {

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            } catch (Exception e) {
                }
            } else {
            Toast.makeText(SelfiCamera.this,
                    "Please Check Internet Connection..", Toast.LENGTH_SHORT)
                    .show();
            }


    }

    private boolean isConnectedToInternet() {
        try {
            ConnectivityManager cm = (ConnectivityManager) SelfiCamera.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                if (netInfo != null) {
                    for (NetworkInfo ni : netInfo) {
                        if (ni.getState() == NetworkInfo.State.CONNECTED)
                            return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Dispatches every button tap by view id. The filter and gallery buttons share one rule: act
     * directly when the ad failed earlier or the device is offline, show a loaded interstitial and
     * act once it closes, or act at once and start loading the next ad.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.timer:
                setTimer();
                break;
            case R.id.random:
                setRandomFilter();
                break;
            case R.id.square:
                setPreviewSquare();
                break;
            case R.id.rectangle:
                setPreviewRectangle();
                break;
            case R.id.img_switch_camera:
                switchCamera();
                break;
            case R.id.button_capture:

                startCaptureImage();
                break;
            case R.id.hide:
                hideFilters();
                break;
            case R.id.filter:
                if (adfail == 1) {
                    setFilters();
                } else if (Glob.isOnline(this)) {
                    if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
                        mInterstitialAd.show();
                        // This listener replaces the one from onCreate, so later load failures no
                        // longer set adfail.
                        mInterstitialAd.setAdListener(new AdListener(){

                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                setFilters();
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    }else{
                        setFilters();
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }


                } else {
                    setFilters();
                }
                break;

            case R.id.gallery:
                if (adfail == 1){
                    openGallery(v);
                }else if(Glob.isOnline(SelfiCamera.this)){

                    if (mInterstitialAd.isLoaded() && mInterstitialAd != null){
                        mInterstitialAd.show();
                        mInterstitialAd.setAdListener(new AdListener(){
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                // v is the gallery button passed in, so openGallery can post its
                                // double-tap guard on it after the ad closes.
                                openGallery(v);
                                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                            }
                        });
                    }else{
                        openGallery(v);
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }


                }else {
                    openGallery(v);
                }


                break;
        }
    }

    /**
     * Highlights the gallery icon and disables every button; onResume enables them again when this
     * screen comes back. isClicked ignores repeat taps for 2 seconds. With storage access it frees
     * the last capture, resets the timer and opens Preview with no file extras; otherwise the same
     * steps run in onRequestPermissionsResult under code 100 once access is granted.
     */
    private void openGallery(View v) {
        activeGallery();
        disableall();
        if (!isClicked) {
            this.isClicked = true;
            v.postDelayed(new Runnable() {
                public void run() {
                    isClicked = false;
                }
            }, 2000);
            if (hasPermission(perms[1])) {
                clearBitmap(cap_bitmap);
                clearTimer();
                startActivity(new Intent(this, Preview.class));
            } else {
                ActivityCompat.requestPermissions(SelfiCamera.this, new String[]{perms[1]}, REQUEST_PERMISSION_STORAGE1);
            }
        }
    }

    /**
     * Returns the countdown to 0 seconds and hides the timer bar, so the next capture is
     * immediate.
     */
    private void clearTimer() {
        time=0;
        time_bar.setProgress(time);
        seekBarValue.setText("");
        timer_layout.setVisibility(View.GONE);
    }

    /**
     * Tints the gallery icon with the active color and the other toolbar icons with the inactive
     * one; the other active* methods follow the same pattern for their own buttons.
     */
    private void activeGallery() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(activeColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Opens the filter panel in place of the bottom bars and disables capture until hideFilters or
     * the back key restores them; thumbnail listeners are installed fresh on each opening.
     */
    private void setFilters() {
        activeFilters();
        bar2.setVisibility(View.GONE);
        bar3.setVisibility(View.INVISIBLE);
        line.setVisibility(View.GONE);
        timer_layout.setVisibility(View.GONE);
        fil_layout.setVisibility(View.VISIBLE);
        capture.setEnabled(false);
        setThumbnailClickListeners();

    }

    private void activeFilters() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Reverses setFilters: the panel hides, the bars and divider line return, and capture is
     * enabled again.
     */
    private void hideFilters() {
        fil_layout.setVisibility(View.INVISIBLE);
        bar2.setVisibility(View.VISIBLE);
        bar3.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        capture.setEnabled(true);
    }

    /**
     * Ignores presses within 2500 ms of the last accepted one, giving the camera time to close and
     * reopen. Example: presses at 10000, 11000 and 13000 ms accept the first, ignore the second
     * (1000 < 2500), and accept the third.
     */
    private void switchCamera() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < 2500){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        mCamera.switchCamera();
    }
    private long mLastClickTime = 0;
    /**
     * Disables the buttons and hides the timer bar, then starts the on-screen countdown and posts
     * mCaptureRunnable after time * 1000 ms, so the shot fires as the countdown clears. The
     * handler is created on the main thread, which mCaptureRunnable needs in order to touch the
     * views and camera.
     */
    private void startCaptureImage() {

        cap_clicked=true;
        activeCapture();
        disableall();
        timer_layout.setVisibility(View.GONE);

        gallery.setEnabled(false);
        countDown(seekBarValue,time);
        captureHandler = new Handler();
        captureHandler.postDelayed(mCaptureRunnable, time * 1000);


    }

    private void activeCapture() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Sizes the two strips to cover the top and bottom of the preview, leaving a width-by-width
     * window in the middle, and sets flag to 1 for Preview. Example: a 1080x1920 layout gets two
     * strips of 420 each around a 1080x1080 window. It reads the laid-out size, so it depends on
     * the layout having been measured.
     */
    private void setPreviewRectangle() {
        activeRectangle();
        flag = 1;

        int width = camera_layout.getWidth();

        int height = camera_layout.getHeight();

        ViewGroup.LayoutParams params1 = strip1.getLayoutParams();
        params1.height = (height - width) / 2;
        params1.width = width;
        strip1.setLayoutParams(params1);

        ViewGroup.LayoutParams params2 = strip2.getLayoutParams();
        params2.height = (height - width) / 2;
        params2.width = width;
        strip2.setLayoutParams(params2);
        square.setVisibility(View.VISIBLE);
        rectangle.setVisibility(View.INVISIBLE);
        strip1.setVisibility(View.VISIBLE);
        strip2.setVisibility(View.VISIBLE);
    }

    private void activeRectangle() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Hides both framing strips, swaps which toggle button shows, and sets flag back to 0.
     */
    private void setPreviewSquare() {
        activeSquare();

        flag = 0;
        square.setVisibility(View.INVISIBLE);
        rectangle.setVisibility(View.VISIBLE);
        strip1.setVisibility(View.INVISIBLE);
        strip2.setVisibility(View.INVISIBLE);

    }

    private void activeSquare() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(activeColor);
        square.setColorFilter(activeColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Picks a random index, applies that filter, shows its name for 5 seconds, and moves the
     * thumbnail highlight to it.
     */
    private void setRandomFilter() {
        activeRandomFilter();
        currentFilterIndex=getRandom(image_effect);
        Image_effect(currentFilterIndex);

        fil_name.setVisibility(View.VISIBLE);
        fil_name.setText(filter_names[currentFilterIndex]);
        fil_name.setTextSize(30);
        fil_name.postDelayed(new Runnable() {
            @Override
            public void run() {
                fil_name.setVisibility(View.INVISIBLE);
            }
        }, 5000);
        highlightOnlyThumbnail(currentFilterIndex);
    }

    private void activeRandomFilter() {
        random_filter.setColorFilter(activeColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(deactiveColor);
    }

    /**
     * Shows the timer bar and installs a listener that turns the bar's progress into seconds for
     * the next capture; each press replaces the listener.
     */
    private void setTimer() {
        activeTimer();
        timer_layout.setVisibility(View.VISIBLE);
        time_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // time is the seek bar value in seconds.
                seekBarValue.setText(String.valueOf(i));

                // Parsed from the text written just above, so time equals the progress i.
                time = Integer.parseInt(seekBarValue.getText().toString());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void activeTimer() {
        random_filter.setColorFilter(deactiveColor);
        gallery.setColorFilter(deactiveColor);
        rectangle.setColorFilter(deactiveColor);
        square.setColorFilter(deactiveColor);
        timer.setColorFilter(activeColor);
    }
    /**
     * Cancels a pending capture, stops the countdown fade, clears the countdown text, resets the
     * bar and releases the camera. Everything runs inside one try, so an exception in any step
     * skips the rest without a message.
     */
    private void resetchanges(){
        try {
            captureHandler.removeCallbacks(mCaptureRunnable);
            captureHandler.removeMessages(0);
            text.setAnimation(null);
            text.setText("");
            seekBarValue.setText("");

            time_bar.setProgress(0);

            seekBarValue.setText(String.valueOf(0));
            countDown(seekBarValue, 0);
            mCamera.releaseCamera();
        }catch(Exception e){}
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Releases the camera again in case onStop did not already release it.
            mCamera.releaseCamera();
        }catch (Exception e){}

    }

    /**
     * Closes the dialog if it is showing and recycles the capture, which has already been saved to
     * filepath. Preview receives the file path, the framing flag, the last orientation in degrees,
     * the camera id and the filter index. Resetting cap_clicked stops onPause and onResume from
     * treating a countdown as pending.
     */
    public void openPreview(String filepath) {


        if (picmaker_dialog!=null && picmaker_dialog.isShowing())
            picmaker_dialog.dismiss();
        clearBitmap(cap_bitmap);
        Intent intent = new Intent(this,Preview.class);
        intent.putExtra("file_cap",filepath);
        intent.putExtra("flag",flag);
        intent.putExtra("rotation",rotation);
        intent.putExtra("cameraId", mCamera.mCurrentCameraId);
        intent.putExtra("filterPos",filterPosition);
        startActivity(intent);

        cap_clicked=false;
    }

    /**
     * Turns off every toolbar button, so nothing can start while a capture or screen change is in
     * progress.
     */
    public void disableall(){
        switch_camera.setEnabled(false);
        capture.setEnabled(false);
        timer.setEnabled(false);
        rectangle.setEnabled(false);
        square.setEnabled(false);
        random_filter.setEnabled(false);
        effects.setEnabled(false);
        gallery.setEnabled(false);
    }

    /**
     * Turns every toolbar button back on; onResume calls it whenever no countdown needs resuming.
     */
    public void enableall(){
        switch_camera.setEnabled(true);
        capture.setEnabled(true);
        timer.setEnabled(true);
        rectangle.setEnabled(true);
        square.setEnabled(true);
        random_filter.setEnabled(true);
        effects.setEnabled(true);
        gallery.setEnabled(true);
    }


    /**
     * Owns the one open Camera and the id it was opened with. onResume picks an id and opens it,
     * onPause and releaseCamera free it, and switchCamera releases, moves to the next id and
     * reopens.
     */
    private class CameraLoader {

        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        public void onResume() {
            // On a two-camera device the static count chooses the id (0 gives id 1, 1 gives id 0);
            // any other count of cameras uses id 0.
            if (mCameraHelper.getNumberOfCameras() == 2) {

                if (count == 0) {
                    mCurrentCameraId = 1;

                } else {
                    mCurrentCameraId = 0;
                }
            } else {
                mCurrentCameraId = 0;
            }
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            releaseCamera();
            // Steps through the ids in a cycle: with two cameras 0 and 1 alternate, with one the
            // id stays 0. The choice is written to count so the next onResume reopens the same
            // camera.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            if(mCurrentCameraId == 1){
                count = 0;
            }
            else{
                count = 1;
            }
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens the camera if none is open, sets a preview size near 640x480 and the best 4:3
         * picture size, turns on continuous-picture focus where supported, and hands the camera to
         * GPUImage with its display orientation, mirroring front cameras. Any exception, such as a
         * failed open leaving no camera, is caught; the toast appears only once camera access is
         * granted.
         */
        private void setUpCamera(final int id) {
            try {
                // An already open camera is reused, so switchCamera releases first to make this
                // open the new id.
                if (mCameraInstance == null) {
                    mCameraInstance = getCameraInstance(id);
                }
                Camera.Parameters parameters = mCameraInstance.getParameters();

                Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(), 640, 480);
                Camera.Size pictureSize = determineBestPictureSize(parameters);

                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);

                // set auto-focus
                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                mCameraInstance.setParameters(parameters);

                int orientation = mCameraHelper.getCameraDisplayOrientation(SelfiCamera.this, mCurrentCameraId);
                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                // Front camera images are flipped horizontally so the preview looks like a mirror.
                boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

                if (mCameraInstance != null) {
                    mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
                }
            } catch (Exception e) {
                // Before the camera permission is granted the request is on screen instead.
                if (hasPermission(perms[0])) {
                    Toast.makeText(getApplicationContext(), "Could not open the camera, try again", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Returns null when the helper fails to open the camera; the stack trace is printed and
         * the caller carries on.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Clears the frame callback, stops the preview and frees the camera, then sets the field
         * to null so the next setUpCamera opens a fresh one. mCamera is the one loader created in
         * onCreate, so mCamera.mCameraInstance is this same field.
         */
        private void releaseCamera() {
            try {
                if (mCameraInstance != null) {
                    mCamera.mCameraInstance.setPreviewCallback(null);
                    mCameraInstance.stopPreview();
                    mCameraInstance.release();
                    mCameraInstance = null;
                }
            }catch (java.lang.NullPointerException e){}
        }
    }


    /**
     * At or below API 22 (LOLLIPOP_MR1), permissions are granted at install time, so this returns
     * true; above that it asks the runtime permission check.
     */
    private boolean hasPermission(String perm) {
        return (!isAboveLollipop() ||
                (ActivityCompat.checkSelfPermission(this, perm)== PackageManager.PERMISSION_GRANTED));
    }

    private boolean isAboveLollipop() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Each request here asks for one permission, so only the first result is checked; an empty
     * result, as when the request is interrupted, counts as not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            // Finishes the gallery path begun in openGallery: free the last capture, reset the
            // timer, open Preview with no file.
            case REQUEST_PERMISSION_STORAGE1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    clearBitmap(cap_bitmap);
                    clearTimer();
                    Intent intent = new Intent(this, Preview.class);
                    startActivity(intent);
                }
                break;
            // Finishes the capture path begun in takePicture; cap_bitmap still holds the decoded
            // photo because it is recycled only in openPreview. A denial discards the shot and
            // closes the screen.
            case REQUEST_PERMISSION_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String filepath = scanFile.saveImage(cap_bitmap);
                    openPreview(filepath);
                } else {
                    resetchanges();
                    finish();
                }
                break;
            // onStart already tried and failed to open the camera, so a grant opens it now; a
            // denial closes the screen.
            case REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCamera.onResume();
                } else {
                    resetchanges();
                    finish();
                }
                break;
        }
    }

    /**
     * The parameter shadows the field, so the field still points at the recycled bitmap
     * afterwards; the isRecycled check lets a second call pass without recycling again.
     */
    private void clearBitmap(Bitmap cap_bitmap) {
        if (cap_bitmap != null && !cap_bitmap.isRecycled()) {
            cap_bitmap.recycle();
        }
    }


    /**
     * Adds a smart banner to adContainer and starts loading it only when Glob.isOnline reports a
     * connection; offline the container stays empty.
     */
    public void loadGoogleBanner(Context context,RelativeLayout adContainer) {
        if (Glob.isOnline(context)) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Glob.Banner);
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

}
