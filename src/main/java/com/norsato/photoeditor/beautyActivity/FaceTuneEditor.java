/*
 * Runs the face-editing hub. It scales the incoming image to the screen width, saves that copy to
 * a temp folder and shows it. A background task then finds faces in it and writes the face box and
 * landmark points into static fields. Tapping a tool tile highlights it and starts a tool screen
 * with the current image path; the image that tool sends back replaces the working bitmap. The
 * done button writes the bitmap as a PNG to external storage, asks the media scanner to index it,
 * and opens the share screen, sometimes after an interstitial ad. Back clears the landmarks, frees
 * the bitmap and deletes the temp folder.
 */
package com.norsato.photoeditor.beautyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.photoeditor.beautyedit.AppUtils;
import com.norsato.photoeditor.beautyedit.Landmark;
import com.norsato.photoeditor.utils.ResizeImage;
import com.norsato.photoeditor.utils.ScanFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tzutalin.dlib.FaceLandmark;
import com.tzutalin.dlib.PeopleDet;
import com.tzutalin.dlib.VisionDetRet;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jsn.beautyplusmagicselfie.R;

/**
 * The activity is the click listener for every tool tile and for the done button. The back arrow
 * gets its own anonymous listener instead.
 */
public class FaceTuneEditor extends Activity implements View.OnClickListener {
    /**
     * Loaded in onCreate so it may be ready by the time the user saves. finalsave shows it only
     * when the device is online and the ad has loaded.
     */
    private InterstitialAd mInterstitialAd;
    private Context context;
    /**
     * The bitmap on screen and the one every save writes. It is recycled before a tool's result
     * replaces it, and again on back.
     */
    private Bitmap originalBmp;
    /**
     * These fields are static, so they outlive the activity instance. onCreate resets them and
     * FaceDetectTask fills them from a worker thread. With several faces, the points of every face
     * are appended to one list, with indices restarting at 0 for each face, while faceRects and
     * rect keep only the last face.
     */
    public static List<Landmark> faceLandmarks;
    public static int[] faceRects;
    public static Rect rect;
    private ScanFile scanFile;
    /**
     * Starts as the intent's path, then becomes the saved scaled copy, then the path of each
     * returned image's URI. Every tool screen receives the current value.
     */
    private String imagePath;
    private ImageView editorImageview,editor_done,back;
    /**
     * These five values are the request codes used to start the tools. onActivityResult checks the
     * returned result code against the same values, so a tool must send back one of them for its
     * image to be used.
     */
    private int BLEMISH_RESULT_CODE = 300;
    private int BLUR_RESULT_CODE = 400;
    private int EYE_RESULT_CODE = 100;
    private int LIPS_RESULT_CODE = 200;
    private int WHITTEN_RESULT_CODE = 500;
    /**
     * Absolute path of the model file in the app's files directory. doInBackground sets it before
     * copyDatToFilesDir reads it.
     */
    String datFilePath;

    private int id;
    /**
     * Static, so showToast can cancel the message shown by an earlier call even from a new
     * instance.
     */
    private static Toast toast;
    private LinearLayout layoutBlemish, layoutLips, layoutEyes, layoutBlush, layoutBlur, layoutWhitten,layoutnose;
    private LinearLayout layoutFoundation,seekbarlayout;
    private ImageView imgBlemish, imgLips, imgBlush, imgBlur, imgFoundation, imgWhitten, imgEye;
    private TextView txtBlemish, txtLips, txtEditor, txtBlush, txtBlur, txtFoundation, txtWhitten, txtEye;
    private int activeColor, deactiveColor;
    private ImageView compareView;
    public Uri imageuri = null;
    private SeekBar sb;

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Stays 0 until the first ad listener records a load failure as 1. When it is 1, finalsave
     * goes straight to the share screen.
     */
    private int adfail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            // Window features must be requested before any content is set, so this runs ahead of
            // setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facetune_editor);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(Glob.Interstitial1);
        AdRequest requestNew = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(requestNew);
        // Only the failure callback stores any state. finalsave later replaces this listener when
        // it shows the ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdFailedToLoad(int error) {
                adfail = 1;
            }
            public void onAdOpened() {
            }
            public void onAdClosed() {
            }
            public void onAdLeftApplication() {
            }
        });
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
        loadGoogleBanner(this, adContainer);

        context = this;
        // The static detection state is reset here so a previous image's points and box do not mix
        // with this one's.
        faceLandmarks = new ArrayList<Landmark>();
        faceRects = new int[4];
        rect = new Rect();
        scanFile = new ScanFile(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        ResizeImage resizeImage = new ResizeImage();
        imagePath = getIntent().getStringExtra("imagePath"); //get image path
        loadScaleAnimation();
        try {
            // The image is scaled to the screen width and saved into the temp folder. imagePath
            // then points at the scaled copy, so the tools read the same pixels that detection
            // runs on.
            originalBmp = resizeImage.getScaledBitmap(imagePath, displaymetrics.widthPixels);
            imagePath = resizeImage.saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, originalBmp);
            editorImageview = (ImageView) findViewById(R.id.editor_image_view);
            editor_done = (ImageView) findViewById(R.id.facetuneditor_done_btn);
            back = (ImageView) findViewById(R.id.back);
            editorImageview.setImageBitmap(originalBmp);
            // init must run before any active* method, because those use the views and colours it
            // assigns.
            init();
            layoutBlemish = (LinearLayout) findViewById(R.id.layoutBlemish);
            layoutLips = (LinearLayout) findViewById(R.id.layoutLips);
            layoutEyes = (LinearLayout) findViewById(R.id.layoutEyes);
            layoutBlush = (LinearLayout) findViewById(R.id.layoutBlush);
            layoutWhitten = (LinearLayout) findViewById(R.id.layoutWhitten);
            layoutBlur = (LinearLayout) findViewById(R.id.layoutBlur);
            layoutnose = (LinearLayout)findViewById(R.id.layoutnose);
            layoutFoundation = (LinearLayout) findViewById(R.id.layoutFoundation);
            seekbarlayout = (LinearLayout)findViewById(R.id.seekbarlayout);
            findViewById(R.id.layoutAccessories).setOnClickListener(this);
            layoutBlemish.setOnClickListener(this);
            layoutLips.setOnClickListener(this);
            layoutEyes.setOnClickListener(this);
            layoutBlush.setOnClickListener(this);
            layoutWhitten.setOnClickListener(this);
            layoutBlur.setOnClickListener(this);
            layoutnose.setOnClickListener(this);
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    startActivity(new Intent(FaceTuneEditor.this, MainActivity.class));
                    return;
                }
            });
            layoutFoundation.setOnClickListener(this);
            // Detection starts only after originalBmp is loaded. If loading throws, the catch
            // shows a toast and finishes the screen, and no detection runs.
            new FaceDetectTask().execute();
            editor_done.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("unsupported image file");
            finish();
        }
        // Zoom control. Only the nose tile shows it; every other tile hides it.
        sb = (SeekBar)findViewById(R.id.seekBar);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            float step;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Float division keeps tenths. Progress 0 gives scale 1.0 and progress 5 gives
                // 1.5. The same factor goes to both axes, so the view grows evenly around its
                // pivot, which defaults to its centre.
                step = 1.0f + (progress / 10.0f);
                editorImageview.setScaleX(step);
                editorImageview.setScaleY(step);

            }
        });
    }

    private void loadScaleAnimation() {
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        llp.width = (int) (imageBitmap.getWidth() * 1.2f);
        llp.height = (int) (imageBitmap.getWidth() * 1.2f);
        // An infinite repeat count keeps the scale animation cycling until it is cancelled.
        animation.setRepeatCount(Animation.INFINITE);
    }
    Animation animation;

    private void showToast(String string) {
        // Cancelling the earlier toast first means rapid messages replace each other instead of
        // queueing.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Sent to LipColorActivity as the "isBlushChecked" extra, so that one screen serves lips,
     * blush and foundation. All three start it with LIPS_RESULT_CODE.
     */
    public static enum Options {
        LIPCOLOR, BLUSH, FOUNDATION;
    }

    public int currentapiVersion;

    /**
     * Loads the font from assets and the active and inactive colours. It binds the seven tile
     * icons and eight labels and applies the font to every label.
     */
    private void init() {
        Typeface font = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);

        imgBlemish = (ImageView) findViewById(R.id.img_blemish);
        imgEye = (ImageView) findViewById(R.id.img_eyes);
        imgLips = (ImageView) findViewById(R.id.img_lips);
        imgBlush = (ImageView) findViewById(R.id.img_blush);
        imgBlur = (ImageView) findViewById(R.id.img_blur);
        imgWhitten = (ImageView) findViewById(R.id.img_whitten);
        imgFoundation = (ImageView) findViewById(R.id.img_foundation);

        txtBlemish = (TextView) findViewById(R.id.txt_blemish);
        txtBlemish.setTypeface(font);

        txtEye = (TextView) findViewById(R.id.txt_eyes);
        txtEye.setTypeface(font);

        txtLips = (TextView) findViewById(R.id.txt_lips);
        txtLips.setTypeface(font);

        txtBlush = (TextView) findViewById(R.id.txt_blush);
        txtBlush.setTypeface(font);

        txtBlur = (TextView) findViewById(R.id.txt_blur);
        txtBlur.setTypeface(font);

        txtWhitten = (TextView) findViewById(R.id.txt_whitten);
        txtWhitten.setTypeface(font);

        txtEditor = (TextView) findViewById(R.id.txt_editor);
        txtEditor.setTypeface(font);

        txtFoundation = (TextView) findViewById(R.id.txt_foundation);
        txtFoundation.setTypeface(font);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The match is on the result code the tool returns, not the request code. A tool that ends
        // with any other code leaves the current image in place.
        if (resultCode == BLEMISH_RESULT_CODE || resultCode == BLUR_RESULT_CODE ||
                resultCode == LIPS_RESULT_CODE || resultCode == EYE_RESULT_CODE || resultCode == WHITTEN_RESULT_CODE) {
            // The old bitmap is recycled before the new one is decoded, so its pixel memory is
            // freed first.
            if (null != originalBmp && !originalBmp.isRecycled()) {
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }
            // This can be null when the result carries no URI or decoding fails. The image view
            // then shows nothing.
            originalBmp = getReturnedImage(data);
            editorImageview.setImageBitmap(originalBmp);
        }
        // A cancelled tool returns no image, so the current bitmap is shown again unchanged.
        if (resultCode == RESULT_CANCELED) {
            editorImageview.setImageBitmap(originalBmp);
        }
    }

    @Override
    public void onBackPressed() {
        // super starts finishing the activity, and the cleanup follows. Any exception during
        // cleanup is swallowed, so back always completes.
        super.onBackPressed();
        try {
            // The static list is emptied so the next editor session starts without these points.
            faceLandmarks.clear();
            if (null != originalBmp && !originalBmp.isRecycled()) {
                // The closing screen may still be drawn, so the view lets go of the bitmap first.
                editorImageview.setImageBitmap(null);
                originalBmp.recycle();
                originalBmp = null;
                System.gc();
            }
            // Deletes the temp folder, including the scaled copy saved in onCreate.
            File root = new File(AppUtils.TEMP_FOLDER_NAME);
            if (root.exists()) {
                scanFile.deleteRecursiveFile(root);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Decodes the image the tool sent back through its content URI. It returns null when there is
     * no URI or decoding throws. A null data intent throws inside the try and also yields null.
     */
    private Bitmap getReturnedImage(Intent data) {
        try {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                this.imageuri = selectedImage;
                // imagePath follows the edited image, so the next tool starts from the latest
                // result rather than the original.
                this.imagePath = this.imageuri.getPath();
                return bitmap;
            }
        } catch (Exception err) {
            return null;
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public void onClick(final View v) {
        switch (v.getId()) {
            // The nose tile only shows the zoom bar; it starts no tool and highlights no tile.
            case R.id.layoutnose :
                seekbarlayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutBlemish:
                seekbarlayout.setVisibility(View.GONE);
                activeBlemish();
                // Each tool branch follows the same order: hide the zoom bar, highlight the tile,
                // then start the tool with the current imagePath and its request code.
                Intent blemishIntent = new Intent(FaceTuneEditor.this, BlemishActivity.class);
                blemishIntent.putExtra("imagePath", imagePath);
                startActivityForResult(blemishIntent, BLEMISH_RESULT_CODE);
                break;
            case R.id.layoutLips:
                seekbarlayout.setVisibility(View.GONE);
                activeLips();
                Intent lipsIntent = new Intent(FaceTuneEditor.this, LipColorActivity.class);
                lipsIntent.putExtra("imagePath", imagePath);
                // Lips, blush and foundation differ only in this Options extra and in which tile
                // is highlighted.
                lipsIntent.putExtra("isBlushChecked", Options.LIPCOLOR);
                startActivityForResult(lipsIntent, LIPS_RESULT_CODE);

                break;
            case R.id.layoutBlush:
                seekbarlayout.setVisibility(View.GONE);
                activeBlush();
                Intent blushIntent = new Intent(FaceTuneEditor.this, LipColorActivity.class);
                blushIntent.putExtra("imagePath", imagePath);
                blushIntent.putExtra("isBlushChecked", Options.BLUSH);
                startActivityForResult(blushIntent, LIPS_RESULT_CODE);
                break;
            case R.id.layoutBlur:
                seekbarlayout.setVisibility(View.GONE);
                activeBlur();
                Intent blurIntent = new Intent(FaceTuneEditor.this, BlurActivity.class);
                blurIntent.putExtra("imagePath", imagePath);
                startActivityForResult(blurIntent, BLUR_RESULT_CODE);
                break;
            case R.id.layoutEyes:
                seekbarlayout.setVisibility(View.GONE);
                activeEyes();
                Intent eyeColorIntent = new Intent(FaceTuneEditor.this, EyeColorActivity.class);
                eyeColorIntent.putExtra("imagePath", imagePath);
                startActivityForResult(eyeColorIntent, EYE_RESULT_CODE);
                break;
            case R.id.layoutFoundation:
                seekbarlayout.setVisibility(View.GONE);
                activeFoundation();
                Intent foundationIntent = new Intent(FaceTuneEditor.this, LipColorActivity.class);
                foundationIntent.putExtra("imagePath", imagePath);
                foundationIntent.putExtra("isBlushChecked", Options.FOUNDATION);
                startActivityForResult(foundationIntent, LIPS_RESULT_CODE);
                break;

            case R.id.layoutWhitten:
                seekbarlayout.setVisibility(View.GONE);
                activeWhitten();
                Intent whittenTeethIntent = new Intent(FaceTuneEditor.this, WhittenTeethActivity.class);
                whittenTeethIntent.putExtra("imagePath", imagePath);
                startActivityForResult(whittenTeethIntent, WHITTEN_RESULT_CODE);
                break;

            case R.id.facetuneditor_done_btn:
                seekbarlayout.setVisibility(View.GONE);
                // Stores the done button's id before saving.
                id = R.id.facetuneditor_done_btn;
                finalsave();
                break;

            // Accessories highlights no tile and reuses BLUR_RESULT_CODE, so its returned image is
            // handled like a blur result.
            case R.id.layoutAccessories:
                seekbarlayout.setVisibility(View.GONE);
                Intent accessoriesIntent = new Intent(FaceTuneEditor.this, AccessoriesActivity.class);
                accessoriesIntent.putExtra("imagePath", imagePath);
                startActivityForResult(accessoriesIntent, BLUR_RESULT_CODE);
                break;
        }
    }

    private void finalsave() {
        // The output folder is named by Glob.app_name under the external storage root. mkdirs
        // creates it when it is missing.
        String extr = Environment.getExternalStorageDirectory().toString();
        File mFolder = new File(extr + "/" + Glob.app_name);
        mFolder.mkdirs();
        // The current time in the name gives each save its own file, for example
        // "...1700000000000.png", so earlier saves are never overwritten.
        File f = new File(mFolder, "Beauty Makeup Plus" + System.currentTimeMillis() + ".png");
        // The save path and a URI parsed from it are published in the static Glob holder before
        // anything is written.
        Glob.savedImagePath = f.getPath();
        Glob.uri_path = Uri.parse(Glob.savedImagePath);
        if (f.exists()) {
            f.delete();
        }
        try {
            if(!f.exists())
                f.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                // PNG is lossless, so the platform ignores the quality value of 80.
                // try-with-resources closes the stream even when compress throws.
                originalBmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save leaves no file behind, and the share screen does not open.
            f.delete();
            Toast.makeText(FaceTuneEditor.this, "Could not save the photo", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(FaceTuneEditor.this, "Saved Successfully", Toast.LENGTH_SHORT).show();
        // The broadcast asks the media scanner to index the new file so it shows up in the
        // gallery. Glob.uri_path is replaced with a file URI for it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final File file = new File(Glob.savedImagePath);
        Glob.uri_path = Uri.fromFile(file);
        mediaScanIntent.setData(Glob.uri_path);
        sendBroadcast(mediaScanIntent);
        // There are three routes to the share screen: the ad failed to load, the device is online
        // with an ad ready (share opens after the ad closes), or anything else (share opens at
        // once). CLEAR_TOP reuses an existing share screen in the task.
        if (adfail == 1) {
            Intent i = new Intent(FaceTuneEditor.this, Share_Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (Glob.isOnline(FaceTuneEditor.this)) {
            if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
                mInterstitialAd.show();
                // This listener replaces the one set in onCreate, so closing the ad is what opens
                // the share screen.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Intent i = new Intent(FaceTuneEditor.this, Share_Activity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });
            } else {
                Intent i = new Intent(FaceTuneEditor.this, Share_Activity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        } else {
            Intent i = new Intent(FaceTuneEditor.this, Share_Activity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    /**
     * Each active* method tints exactly one of the seven icons and its label with activeColor and
     * the other six with deactiveColor. txtEditor is never changed by them.
     */
    private void activeWhitten() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(activeColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(activeColor);
    }

    /**
     * Highlights the blur tile only, in the same pattern as activeWhitten.
     */
    private void activeBlur() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(activeColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(activeColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Highlights the eyes tile only; the other six icons and labels get deactiveColor.
     */
    private void activeEyes() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(activeColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(activeColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Highlights the blush tile, which shares LipColorActivity with lips and foundation.
     */
    private void activeBlush() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(activeColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(activeColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Highlights the lips tile only.
     */
    private void activeLips() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(activeColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(activeColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Highlights the blemish tile only.
     */
    private void activeBlemish() {
        imgBlemish.setColorFilter(activeColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(deactiveColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(activeColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(deactiveColor);
        txtWhitten.setTextColor(deactiveColor);
    }

    /**
     * Highlights the foundation tile only.
     */
    private void activeFoundation() {
        imgBlemish.setColorFilter(deactiveColor);
        imgLips.setColorFilter(deactiveColor);
        imgBlush.setColorFilter(deactiveColor);
        imgBlur.setColorFilter(deactiveColor);
        imgFoundation.setColorFilter(activeColor);
        imgWhitten.setColorFilter(deactiveColor);
        imgEye.setColorFilter(deactiveColor);

        txtBlemish.setTextColor(deactiveColor);
        txtLips.setTextColor(deactiveColor);
        txtEye.setTextColor(deactiveColor);
        txtBlush.setTextColor(deactiveColor);
        txtBlur.setTextColor(deactiveColor);
        txtFoundation.setTextColor(activeColor);
        txtWhitten.setTextColor(deactiveColor);
    }
    /**
     * Copies the raw model resource to datFilePath. datFilePath must already be set, because
     * doInBackground assigns it just before calling this.
     */
    private void copyDatToFilesDir() {
        InputStream input = this.getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        FileOutputStream output;
        try {
            // If the output cannot be opened, the input is closed and the method returns without
            // copying. Detection then runs against a missing file and lands in its catch.
            output = new FileOutputStream(datFilePath);
        } catch (Exception  e) {
            e.printStackTrace();
            if (input != null)
                try {
                    input.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            return ;
        }
        try {
            byte[] buf  = new byte[4096];
            int bytesToRead;
            // Reads up to 4096 bytes at a time until read returns -1 at end of stream. A
            // 10000-byte resource is written as 4096, 4096 and 1808 bytes.
            while ((bytesToRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesToRead);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A partial copy is removed, so the next detection copies the model again.
            new File(datFilePath).delete();
        } finally {
            try {
                input.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, around the loading dialog.
     * doInBackground runs on a worker thread and writes into the activity's static detection
     * fields.
     */
    private class FaceDetectTask extends AsyncTask<Void,Void,Void>{
        /**
         * Created when the task is constructed in onCreate, so it is bound to this activity's
         * window.
         */
        AlertDialog dialog = new SpotsDialog(FaceTuneEditor.this,R.style.DetectFace);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The model lives in the app's private files directory under a fixed name. That
                // lets the existence check below skip the copy on later runs.
                datFilePath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                // The model file is copied once into the app's files directory and reused on later
                // runs. If the copy fails, no file is left and detBitmapFace fails into the catch
                // below.
                if (!new File(datFilePath).exists()) {
                    copyDatToFilesDir();
                }
                PeopleDet peopleDet = new PeopleDet();
                // originalBmp is read from the worker thread, so it must not be recycled or
                // replaced until this call returns.
                List<VisionDetRet> detectResult = peopleDet.detBitmapFace(originalBmp,datFilePath);
                // For each detected face, the box is written to both faceRects and rect, then its
                // landmark points are appended.
                for (VisionDetRet ret : detectResult) {
                    faceRects[0] = ret.getLeft();
                    faceRects[1] = ret.getTop();
                    faceRects[2] = ret.getRight();
                    faceRects[3] = ret.getBottom();

                    rect.left = faceRects[0];
                    rect.top = faceRects[1];
                    rect.right = faceRects[2];
                    rect.bottom = faceRects[3];


                    FaceLandmark landmarks = ret.getFaceLandmark();
                    // Each point is copied into a new PointF and stored with its index j within
                    // its own face.
                    for (int j = 0; j != landmarks.getLandmarkPointSize(); j++) {
                        PointF landmarkPoint = new PointF();
                        landmarkPoint.set(landmarks.getLandmarkPoint(j).x,
                                landmarks.getLandmarkPoint(j).y);
                        faceLandmarks.add(new Landmark(landmarkPoint,j));
                    }


                }
                // An empty result means no face was found. The toast is posted to the main thread,
                // just like the failure path below.
                if (detectResult.isEmpty()) runOnUiThread(new NoFaceToast());
            }catch (Exception e){
                e.printStackTrace();
                // showToast touches the UI, so it is posted to the main thread.
                runOnUiThread(new NoFaceToast());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed after both success and failure, because doInBackground
            // catches its own exceptions and always returns.
            dialog.dismiss();
        }
        /**
         * Wraps the no-face toast so it can be posted to the main thread with runOnUiThread.
         */
        class NoFaceToast implements Runnable {
            public void run() {
                showToast("Could not find face...");
            }
        }
    }
    /**
     * Adds a smart banner to the container only when the device is online. Offline, the container
     * stays empty and no request is made.
     */
    public void loadGoogleBanner(Context context, RelativeLayout adContainer) {
        if (Glob.isOnline(context)) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Glob.Banner);
            adContainer.addView(adView);
            // Initiate the Adview request.
            AdRequest adRequestBan = new AdRequest.Builder().build();
            adView.loadAd(adRequestBan);
        }
    }

}
