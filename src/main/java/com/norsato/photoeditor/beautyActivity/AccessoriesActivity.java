/*
 * Lets the user place accessory stickers (glasses, hair, crown, necklace, hairband, earrings) on a
 * photo whose path comes in the launching intent, and positions them from detected facial
 * landmarks. onCreate scales the image to the screen width and builds the views, then runs
 * FaceDetectTask, which fills the landmark lists and the face rectangle. The get*Location helpers
 * read those when a category is tapped. A tap on a gallery item adds StickerImageView children to
 * stickersContainer at the computed position and size. saveSticker flattens the container into
 * resultBitmap, and the done button writes that to a PNG and returns its URI to the caller.
 */
package com.norsato.photoeditor.beautyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.photoeditor.beautyedit.AppUtils;
import com.norsato.photoeditor.beautyedit.BeautyHelper;
import com.norsato.photoeditor.beautyedit.ColorAdapter;
import com.norsato.photoeditor.beautyedit.Face;
import com.norsato.photoeditor.beautyedit.Landmark;
import com.norsato.photoeditor.beautyedit.RecyclerItemClickListener;
import com.norsato.photoeditor.beautyedit.StickerImageView;
import com.norsato.photoeditor.beautyedit.StickersAdapter;
import com.norsato.photoeditor.utils.ResizeImage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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
 * Most controls dispatch to onClick through this interface; the back button and the outer layout
 * use their own listeners.
 */
public class AccessoriesActivity extends Activity implements OnClickListener {
    /**
     * Static, so it outlives any single activity; showToast cancels whatever it holds before
     * showing a new message, so repeated messages replace each other rather than queue.
     */
    private static Toast toast;
    /**
     * Filled by FaceDetectTask with every landmark point in detection order; public and static, so
     * onCreate recreates it for each instance.
     */
    public static List<Landmark> faceLandmarks;
    /**
     * Holds left, top, right and bottom of the detected face in that order, mirrored into rect.
     */
    public static int[] faceRects;
    /**
     * Face bounds taken from Face; stays null until detection succeeds, and the hair and hairband
     * location helpers dereference it.
     */
    private Rect faceRect;
    public static Rect rect;
    private Bitmap sourceBitmap;
    LinearLayout colorAndPattern, hairColor, hairPattern;
    private ImageView srcImageView;
    private FrameLayout stickersContainer;
    StickerImageView iv_sticker;
    private TextView glassesTextView, hairColorTextView, hairPatternTextView;
    private TextView hairTextView;
    private TextView hairbandTextView;
    private TextView crownTextView;
    private TextView necklaceTextView, titleTextView, earRingsTextView;
    private LinearLayout closeSticker, saveSticker, glassesLayout, hairLayout, crownLayout, necklaceLayout, hairbandLayout, earRingsLayout;
    private ImageView accessoriesDone;
    private ImageView glassesImageView, hairImageView, hairbandImageView, crownImageView, necklaceImageView, earRingsImageView;
    private RelativeLayout bottomLayout, accessoriesRelative;
    private HorizontalScrollView stickersScrollView;
    private Context context;
    private RecyclerView stickersGallery;
    private StickersAdapter stickersAdapter;
    /**
     * Full-size sticker drawables for the current category; a gallery position indexes this array,
     * so it must line up with the thumbnail array handed to the adapter.
     */
    private int[] stickers;
    private int id;
    private ColorAdapter mAdapter;

    private int activeColor, deactiveColor;
    /**
     * Current sticker rendered at stickerWidth by stickerHeight; both earring stickers share it,
     * and it is recycled when the editing bar closes.
     */
    Bitmap bmp = null;


    /**
     * Sticker size in pixels of the scaled image, set by the location helper of the last category
     * tapped.
     */
    private int stickerWidth, stickerHeight;
    private ImageView back;
    Animation animation;
    private int count = 1000;

    /**
     * Top-left placement for single stickers; every non-ear category writes it, not only glasses.
     */
    private int eyePosX, eyePosY;
    /**
     * Becomes true once a sticker is placed while in hair mode; the colour control refuses to open
     * the palette until then.
     */
    Boolean hairstickerSelected = false;
    /**
     * Blocks a second share from the done button within one second.
     */
    private boolean isClicked = false;

    /**
     * Passed to every StickerImageView; hair sets 0 and every other category sets 120.
     */
    int extraPaddingForStickers;
    /**
     * True when gallery taps place a new sticker, false when they pick a colour from
     * BeautyHelper.colorPaletteHairColor for the current hair sticker.
     */
    boolean isHairPattern = true;

    private List<Landmark> leftEyeLandmarks = new ArrayList<>();
    private List<Landmark> leftSlimLandmarks = new ArrayList<>();
    /**
     * Latest flattened image; starts as sourceBitmap and is replaced by each saveSticker.
     */
    private Bitmap resultBitmap = null;
    private List<Landmark> rightEyeLandmarks = new ArrayList<>();
    private List<Landmark> rightSlimLandmarks = new ArrayList<>();

    /**
     * Result code passed to setResult together with the saved image URI.
     */
    private int BLUR_RESULT_CODE = 400;
    /**
     * Selects the two-sticker earring branch in the gallery click handler.
     */
    private boolean IsEarSelected = false;
    private int leftEarPosX, leftEarPosY, rightEarPosX, rightEarPosY;
    /**
     * Path of the landmark model in internal storage; set on the background thread before
     * copyDatToFilesDir writes to it.
     */
    String datFilePath;
    ResizeImage resizeImage;
    boolean isNativeInstall;
    /**
     * The hair and hair-pattern controls set it true and the other controls set it false; it is
     * read when a pattern is tapped to decide hairstickerSelected.
     */
    Boolean hairPatternClicked;

    /**
     * Both onCreateView overrides only delegate to Activity.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window flags and title feature must be requested before setContentView, which runs
        // later inside the try.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        context = this;

        // The screen width is the target width for scaling the photo, so the image fits the
        // display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);


        try {
            // Any failure here, such as a missing or unreadable path, lands in the catch, which
            // shows a toast and closes the screen.
            sourceBitmap = new ResizeImage().getScaledBitmap(getIntent().getStringExtra("imagePath"), displayMetrics.widthPixels);
            resultBitmap = sourceBitmap;
            setContentView(R.layout.activity_accessories);
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adView);
            loadGoogleBanner(this, adContainer);
            // init sizes the sticker container from sourceBitmap, so the bitmap must be loaded
            // before this call.
            init();
            // The static detection state is recreated before the task starts, so results from an
            // earlier instance do not leak in.
            faceLandmarks = new ArrayList<>();
            faceRects = new int[4];
            rect = new Rect();
            // Detection runs off the UI thread; category taps made before it finishes read empty
            // landmark lists.
            new FaceDetectTask().execute();

        } catch (Exception e) {
            showToast("unsupported image file");
            finish();
        }

    }

    /**
     * Runs dlib face detection on sourceBitmap and turns the results into the landmark lists and
     * face rectangle; the dialog covers the screen from onPreExecute until onPostExecute.
     */
    private class FaceDetectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task object is created on the UI thread, so show and dismiss run on that
         * thread.
         */
        AlertDialog dialog = new SpotsDialog(context, R.style.DetectFace);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // 初始化face_det
                datFilePath = new File(getFilesDir().getAbsolutePath() + "/shape_detector.dat").toString();
                // The model is copied from raw resources only when the file is missing, so later
                // launches reuse it.
                if (!new File(datFilePath).exists()) {
                    copyDatToFilesDir();
                }
                List<VisionDetRet> results;
                PeopleDet faceDet = new PeopleDet();
                // Detection runs on the scaled bitmap, so every coordinate below is in its pixel
                // space, which matches the size given to stickersContainer.
                results = faceDet.detBitmapFace(sourceBitmap, datFilePath);

                // With several faces, the rectangle ends up holding the last one, while landmark
                // points from every face are appended in order.
                for (final VisionDetRet ret : results) {

                    faceRects[0] = ret.getLeft();
                    faceRects[1] = ret.getTop();
                    faceRects[2] = ret.getRight();
                    faceRects[3] = ret.getBottom();

                    rect.left = faceRects[0];
                    rect.top = faceRects[1];
                    rect.right = faceRects[2];
                    rect.bottom = faceRects[3];

                    FaceLandmark landmarks = ret.getFaceLandmark();
                    // Each point becomes a Landmark tagged with its index j within that face.
                    for (int j = 0; j != landmarks.getLandmarkPointSize(); ++j) {
                        PointF pointF = new PointF();
                        pointF.set(landmarks.getLandmarkPoint(j).x, landmarks.getLandmarkPoint(j).y);
                        Landmark landmark = new Landmark(pointF, j);
                        faceLandmarks.add(landmark);
                    }
                }


                // Face splits the flat landmark list into the eye and slim groups the location
                // helpers read; index lookups such as get(3) below depend on its ordering.
                Face faceObject = new Face(faceLandmarks, faceRects);
                leftEyeLandmarks = faceObject.getLeftEyeLandmarks();
                rightEyeLandmarks = faceObject.getRightEyeLandmarks();
                leftSlimLandmarks = faceObject.getLeftSlimLandmarks();
                rightSlimLandmarks = faceObject.getRightSlimLandmarks();
                faceRect = faceObject.getFaceRect();
            } catch (Exception e) {
                e.printStackTrace();
                // Toasts and dialog calls must run on the UI thread, hence runOnUiThread from
                // doInBackground.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("Could not find face...");
                        dialog.dismiss();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed here in every case, including after the error path above.
            dialog.dismiss();
        }
    }

    /**
     * 加载
     */
    private void init() {
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        Bitmap imagecolor = BitmapFactory.decodeResource(getResources(), R.drawable.done);
        // lparams is sized to 1.2 times the width of the done drawable in both directions.
        lparams.width = (int) (1.2f * imagecolor.getWidth());
        lparams.height = (int) (1.2f * imagecolor.getWidth());
        // The scale animation is set to repeat forever.
        animation.setRepeatCount(Animation.INFINITE);
        // Container laid over the photo; a tap on its empty space deselects stickers.
        stickersContainer = (FrameLayout) findViewById(R.id.stickersView);
        stickersContainer.setOnClickListener(this);

        srcImageView = (ImageView) findViewById(R.id.sourceImageView);
        srcImageView.setImageBitmap(sourceBitmap);
        // The container gets the bitmap's pixel dimensions, so sticker positions taken from
        // landmark coordinates line up with the photo.
        ViewGroup.LayoutParams params = stickersContainer.getLayoutParams();
        params.width = sourceBitmap.getWidth();
        params.height = sourceBitmap.getHeight();
        stickersContainer.setLayoutParams(params);

        // Highlight and dim colours used by the active* methods for the category bar.
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);
        hairColor = (LinearLayout) findViewById(R.id.HairColorLayout);
        hairPattern = (LinearLayout) findViewById(R.id.HairPatternLayout);
        colorAndPattern = (LinearLayout) findViewById(R.id.ColorPatternLayout);
        glassesLayout = (LinearLayout) findViewById(R.id.gogglesLayout);
        hairLayout = (LinearLayout) findViewById(R.id.hairLayout);
        crownLayout = (LinearLayout) findViewById(R.id.crownLayout);
        necklaceLayout = (LinearLayout) findViewById(R.id.necklaceLayout);
        hairbandLayout = (LinearLayout) findViewById(R.id.hairbandLayout);
        accessoriesDone = (ImageView) findViewById(R.id.accessoriesDone);
        earRingsLayout = (LinearLayout) findViewById(R.id.earLayout);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        glassesLayout.setOnClickListener(this);
        hairLayout.setOnClickListener(this);
        crownLayout.setOnClickListener(this);
        necklaceLayout.setOnClickListener(this);
        hairbandLayout.setOnClickListener(this);
        accessoriesDone.setOnClickListener(this);
        earRingsLayout.setOnClickListener(this);
        hairColor.setOnClickListener(this);
        hairPattern.setOnClickListener(this);

        glassesImageView = (ImageView) findViewById(R.id.img_goggles);
        hairImageView = (ImageView) findViewById(R.id.img_hair);
        hairbandImageView = (ImageView) findViewById(R.id.img_hairband);
        crownImageView = (ImageView) findViewById(R.id.img_crown);
        necklaceImageView = (ImageView) findViewById(R.id.img_necklace);
        earRingsImageView = (ImageView) findViewById(R.id.img_ear);


        glassesTextView = (TextView) findViewById(R.id.txt_goggles);
        hairTextView = (TextView) findViewById(R.id.txt_hair);
        hairbandTextView = (TextView) findViewById(R.id.txt_hairband);
        crownTextView = (TextView) findViewById(R.id.txt_crown);
        necklaceTextView = (TextView) findViewById(R.id.txt_necklace);
        titleTextView = (TextView) findViewById(R.id.txt_Accessories);
        earRingsTextView = (TextView) findViewById(R.id.txt_ear);
        hairColorTextView = (TextView) findViewById(R.id.haircolortext);
        hairPatternTextView = (TextView) findViewById(R.id.patterntext);

        // One asset font is applied to every label of the bar.
        Typeface font = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        glassesTextView.setTypeface(font);
        hairTextView.setTypeface(font);
        crownTextView.setTypeface(font);
        necklaceTextView.setTypeface(font);
        titleTextView.setTypeface(font);
        hairbandTextView.setTypeface(font);
        earRingsTextView.setTypeface(font);
        hairColorTextView.setTypeface(font);
        hairPatternTextView.setTypeface(font);

        LinearLayoutManager layoutManager = new LinearLayoutManager(AccessoriesActivity.this, LinearLayoutManager.HORIZONTAL, false);
        stickersGallery = (RecyclerView) findViewById(R.id.stickersRecyclerView);
        stickersGallery.setLayoutManager(layoutManager);
        // Starts in glasses mode, where the full images also serve as thumbnails.
        stickers = AppUtils.goggles;

        stickersAdapter = new StickersAdapter(context, stickers, true);
        stickersGallery.setAdapter(stickersAdapter);
        // Item taps go through RecyclerItemClickListener; the position indexes stickers, or the
        // colour palette in colour mode.
        stickersGallery.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Earrings: existing stickers are dropped, then the same bitmap is placed at both
                // ear points from getEarLocation.
                if (IsEarSelected) {

                    hairstickerSelected = false;

                    removeSticker();
                    removeSticker();

                    // The drawable is rendered at stickerWidth by stickerHeight, so the last
                    // category tap must have set those sizes.
                    bmp = convertToBitmap(getResources().getDrawable(stickers[position]), stickerWidth, stickerHeight);

                    StickerImageView sticker1 = new StickerImageView(context, leftEarPosX, leftEarPosY, bmp, extraPaddingForStickers);

                    StickerImageView sticker2 = new StickerImageView(context, rightEarPosX, rightEarPosY, bmp, extraPaddingForStickers);

                    sticker1.setImageBitmap(bmp);
                    sticker2.setImageBitmap(bmp);

                    stickersContainer.addView(sticker1);
                    stickersContainer.addView(sticker2);

                } else {
                    // Pattern mode builds a fresh sticker; hairstickerSelected records whether it
                    // came from hair mode, which unlocks the colour control.
                    if (isHairPattern) {
                        if (hairPatternClicked) {
                            hairstickerSelected = true;
                        } else {
                            hairstickerSelected = false;
                        }
                        bmp = convertToBitmap(getResources().getDrawable(stickers[position]), stickerWidth, stickerHeight);
                        iv_sticker = new StickerImageView(context, eyePosX, eyePosY, bmp, extraPaddingForStickers);
                        iv_sticker.setImageBitmap(bmp);
                        disableall();
                    } else {
                        // Colour mode recolours the current sticker's image with a
                        // LightingColorFilter whose multiplier is the chosen palette colour and
                        // whose add term is 1.
                        Bitmap colored = Bitmap.createBitmap(bmp, 0, 0, iv_sticker.getImageBitmap().getWidth() - 1, iv_sticker.getImageBitmap().getHeight() - 1);
                        Paint p = new Paint();
                        p.setColorFilter(new LightingColorFilter(BeautyHelper.colorPaletteHairColor[position], 1));
                        iv_sticker.setImageBitmap(colored);
                        Canvas canvas = new Canvas(colored);
                        canvas.drawBitmap(colored, 0, 0, p);

                    }
                    //  remove existing sticker and add new one
                    removeSticker();
                    // iv_sticker is either the sticker built in pattern mode or the recoloured one
                    // from colour mode.
                    stickersContainer.addView(iv_sticker);
                }
            }
        }));



        closeSticker = (LinearLayout) findViewById(R.id.closeSticker);
        closeSticker.setOnClickListener(this);
        saveSticker = (LinearLayout) findViewById(R.id.saveSticker);
        saveSticker.setOnClickListener(this);
        // The expand control closes the editing bar without touching the stickers.
        findViewById(R.id.expandLayout).setOnClickListener(this);

        bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);

        accessoriesRelative = (RelativeLayout) findViewById(R.id.accessoriesrelative);
        // A tap on the surrounding layout deselects every sticker.
        accessoriesRelative.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                disableall();
            }
        });

        stickersScrollView = (HorizontalScrollView) findViewById(R.id.horizontalStickerScrollView);


    }

    @Override
    public void onBackPressed() {
        // The default back behaviour finishes without calling setResult, so the caller gets no
        // image.
        super.onBackPressed();
    }

    /**
     * Dispatches every control registered with this listener; any exception, such as a location
     * helper reading empty landmark data, is caught and reported as a face failure.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                // Discard: stickers are removed, the bar is closed and the sticker bitmap is
                // recycled; resultBitmap keeps the last saved state.
                case R.id.closeSticker:
                    hairPatternClicked=false;
                    hairstickerSelected = false;

                    removeSticker();
                    removeSticker();

                    bottomLayout.setVisibility(View.GONE);
                    stickersScrollView.setVisibility(View.VISIBLE);
                    // bmp is recycled only after the stickers that drew it have been removed.
                    if (bmp != null) {
                        bmp.recycle();
                        bmp = null;
                    }

                    break;
                // Keep: stickers are flattened into resultBitmap before the bar closes.
                case R.id.saveSticker:
                    hairPatternClicked=false;
                    hairstickerSelected = false;
                    saveSticker();
                    bottomLayout.setVisibility(View.GONE);
                    stickersScrollView.setVisibility(View.VISIBLE);

                    if (bmp != null) {
                        bmp.recycle();
                        bmp = null;
                    }
                    break;
                // Done: flattens, writes the PNG and returns it to the caller; isClicked blocks a
                // second share for one second.
                case R.id.accessoriesDone:
                    hairstickerSelected = false;
                    hairPatternClicked=false;
                    saveSticker();
                    bottomLayout.setVisibility(View.GONE);
                    stickersScrollView.setVisibility(View.VISIBLE);
                    // saveBitmap runs on every tap, even when the one-second guard blocks sharing.
                    String filePath = saveBitmap();
                    if (!isClicked) {
                        isClicked = true;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isClicked = false;
                            }
                        }, 1000L);
                        shareImage(filePath);

                        if (bmp != null) {
                            bmp.recycle();
                            bmp = null;
                        }

                    }
                    break;
                // Each category case swaps stickers and the adapter's thumbnail array, highlights
                // its icon, computes placement from landmarks, then shows the editing bar in place
                // of the category strip.
                case R.id.gogglesLayout:
                    hairPatternClicked=false;
                    colorAndPattern.setVisibility(View.GONE);
                    isHairPattern = true;
                    stickers = AppUtils.goggles;
                    stickersAdapter = new StickersAdapter(context, AppUtils.goggleThumb, true);
                    stickersGallery.setAdapter(stickersAdapter);
                    activeGlasses();
                    getEyeLocation();

                    IsEarSelected = false;
                    bottomLayout.setVisibility(View.VISIBLE);
                    stickersScrollView.setVisibility(View.INVISIBLE);
                    break;
                // Hair shows the colour and pattern switch and starts in pattern mode;
                // hairPatternClicked makes the next placed sticker unlock colouring.
                case R.id.hairLayout:
                    activeHairPattern();
                    hairPatternClicked=true;
                    colorAndPattern.setVisibility(View.VISIBLE);
                    isHairPattern = true;
                    stickers = AppUtils.hairStyle;
                    stickersAdapter = new StickersAdapter(context, AppUtils.hairThumb, true);
                    stickersGallery.setAdapter(stickersAdapter);
                    activeHair();
                    gethairLocation();
                    IsEarSelected = false;
                    bottomLayout.setVisibility(View.VISIBLE);
                    stickersScrollView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.crownLayout:
                    hairPatternClicked=false;
                    colorAndPattern.setVisibility(View.GONE);
                    isHairPattern = true;
                    stickers = AppUtils.crown;
                    stickersAdapter = new StickersAdapter(context, AppUtils.crownThumb, true);
                    stickersGallery.setAdapter(stickersAdapter);
                    activeCrown();
                    // Crowns use the same placement as hairbands, above the face rectangle.
                    gethairbandLocation();
                    IsEarSelected = false;
                    bottomLayout.setVisibility(View.VISIBLE);
                    stickersScrollView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.necklaceLayout:
                    hairPatternClicked=false;
                    colorAndPattern.setVisibility(View.GONE);
                    isHairPattern = true;
                    stickers = AppUtils.necklace;
                    stickersAdapter = new StickersAdapter(context, AppUtils.neckThumb, true);
                    stickersGallery.setAdapter(stickersAdapter);
                    activenecklace();
                    getNecklaceLocation();
                    IsEarSelected = false;
                    bottomLayout.setVisibility(View.VISIBLE);
                    stickersScrollView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.hairbandLayout:
                    hairPatternClicked=false;
                    colorAndPattern.setVisibility(View.GONE);
                    isHairPattern = true;
                    stickers = AppUtils.hairband;
                    stickersAdapter = new StickersAdapter(context, AppUtils.hairBandThumb, true);
                    stickersGallery.setAdapter(stickersAdapter);
                    activeHairband();
                    gethairbandLocation();
                    IsEarSelected = false;
                    bottomLayout.setVisibility(View.VISIBLE);
                    stickersScrollView.setVisibility(View.INVISIBLE);
                    break;
                case R.id.earLayout:
                    hairPatternClicked=false;
                    colorAndPattern.setVisibility(View.GONE);
                    isHairPattern = true;

                    stickers = AppUtils.rings;
                    stickersAdapter = new StickersAdapter(context, AppUtils.earThumb, true);
                    stickersGallery.setAdapter(stickersAdapter);
                    activeEars();
                    // This flag makes gallery taps place a left and right pair.
                    IsEarSelected = true;
                    getEarLocation();
                    bottomLayout.setVisibility(View.VISIBLE);
                    stickersScrollView.setVisibility(View.INVISIBLE);
                    break;
                // Colour mode needs a placed hair sticker, because recolouring works on iv_sticker
                // and bmp.
                case R.id.HairColorLayout:
                    if (hairstickerSelected) {
                        activeHairColor();
                        isHairPattern = false;
                        mAdapter = new ColorAdapter(context, BeautyHelper.colorPaletteHairColor, false);
                        stickersGallery.setAdapter(mAdapter);
                    } else {
                        showToast("select hair pattern first");
                    }
                    break;
                // Goes back to hair patterns without recomputing placement, so it relies on the
                // values from the last hair tap.
                case R.id.HairPatternLayout:
                    activeHairPattern();
                    hairPatternClicked=true;
                    isHairPattern = true;
                    stickers = AppUtils.hairStyle;
                    stickersAdapter = new StickersAdapter(context, AppUtils.hairThumb, true);
                    stickersGallery.setAdapter(stickersAdapter);
                    break;
                // A tap on the photo area deselects stickers.
                case R.id.stickersView:
                    disableall();
                    break;
                case R.id.expandLayout:
                    hairPatternClicked=false;
                    bottomLayout.setVisibility(View.GONE);
                    stickersScrollView.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (Exception e) {
            showToast("Could not find face...");
            showToast("Could not find face...");
            showToast("Could not find face...");
            showToast("Could not find face...");

        }

    }

    /**
     * Delegates to SendURL, which ends the activity when the file exists.
     */
    private void shareImage(String filePath) {
        SendURL(filePath);
    }

    /**
     * Returns the saved file to the caller as a file URI with BLUR_RESULT_CODE and closes the
     * screen; if the file is missing, nothing happens and the screen stays open.
     */
    private void SendURL(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            Intent resultIntent = new Intent();
            resultIntent.setData(uri);
            this.setResult(BLUR_RESULT_CODE, resultIntent);
            isClicked = false;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Streams the raw landmark model into datFilePath in 4096-byte chunks on the task thread; read
     * returns -1 at end of stream, which ends the loop.
     */
    private void copyDatToFilesDir() {
        InputStream stream = getResources().openRawResource(R.raw.shape_predictor_68_face_landmarks);
        int size = 0;
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(datFilePath);
            byte[] buffer = new byte[4096];
            int offset = 0;
            while ((size = stream.read(buffer)) > 0) {
                output.write(buffer, offset, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is removed, so the next detection copies the model again.
            new File(datFilePath).delete();
        } finally {
            // Both streams are closed whatever happened; a failure while closing is only logged.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * save bitmap
     *
     * @return path of the file the bitmap is written to
     */
    private String saveBitmap() {
        // The file name is the current time in milliseconds, so saves made in different
        // milliseconds get distinct names.
        String filePath = AppUtils.FOLDER_NAME + String.valueOf((System.currentTimeMillis())) + ".png";
        File file = new File(filePath);
        // Creates the folder on the first save.
        file.getParentFile().mkdirs();

        try (FileOutputStream out = new FileOutputStream(filePath)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // No partial file is left, so SendURL keeps the screen open.
            file.delete();
        }
        // The path is returned even on failure; SendURL's existence check decides what happens
        // next.
        return filePath;
    }

    /**
     * Flattens the photo and all stickers into one bitmap by capturing the container's drawing
     * cache. It then shows that bitmap as the source image and removes the stickers, so later
     * edits build on the merged result.
     */
    private void saveSticker() {
        // Stickers are set to their normal state first, so the capture shows them in that state.
        disableall();
        stickersContainer.refreshDrawableState();
        stickersContainer.setDrawingCacheEnabled(true);
        // The cache bitmap is copied because destroyDrawingCache releases it just below.
        resultBitmap = Bitmap.createBitmap(stickersContainer.getDrawingCache());
        srcImageView.setImageBitmap(resultBitmap);
        stickersContainer.destroyDrawingCache();
        removeSticker();
        removeSticker();
    }


    /**
     * Each category active* method highlights one category's icon and label with activeColor and
     * dims the other five with deactiveColor; adding a category means adding a line to each of
     * them.
     */
    private void activeHairband() {

        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(activeColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(activeColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(deactiveColor);
    }

    private void activeGlasses() {
        glassesImageView.setColorFilter(activeColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(activeColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(deactiveColor);


    }

    private void activeHair() {

        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(activeColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(activeColor);

    }

    private void activeCrown() {
        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(activeColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(activeColor);
        hairTextView.setTextColor(deactiveColor);


    }

    private void activenecklace() {
        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(activeColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(deactiveColor);
        earRingsTextView.setTextColor(deactiveColor);
        hairbandTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(activeColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(deactiveColor);
    }

    private void activeEars() {
        glassesImageView.setColorFilter(deactiveColor);
        necklaceImageView.setColorFilter(deactiveColor);
        crownImageView.setColorFilter(deactiveColor);
        hairImageView.setColorFilter(deactiveColor);
        hairbandImageView.setColorFilter(deactiveColor);
        earRingsImageView.setColorFilter(activeColor);
        earRingsTextView.setTextColor(activeColor);
        hairbandTextView.setTextColor(deactiveColor);
        glassesTextView.setTextColor(deactiveColor);
        necklaceTextView.setTextColor(deactiveColor);
        crownTextView.setTextColor(deactiveColor);
        hairTextView.setTextColor(deactiveColor);
    }

    /**
     * Labels of the hair-mode switch; highlighting colour dims pattern, and the reverse.
     */
    private void activeHairColor() {
        hairColorTextView.setTextColor(activeColor);
        hairPatternTextView.setTextColor(deactiveColor);
    }

    private void activeHairPattern() {
        hairColorTextView.setTextColor(deactiveColor);
        hairPatternTextView.setTextColor(activeColor);
    }


    /**
     * method to get location for goggles
     */
    private void getEyeLocation() {
        // Glasses: the width spans the two slim points at index 1, the height is half of that, and
        // the sticker centres on the midpoint between left-eye point 3 and right-eye point 0. For
        // example, slim x values of 200 and 400 give width 200 and height 100; a midpoint at x 300
        // gives eyePosX 200, and eyePosY sits 50 above left-eye point 0.
        extraPaddingForStickers = 120;
        float leftMeanX = (leftEyeLandmarks.get(3).getPosition().x + rightEyeLandmarks.get(0).getPosition().x) / 2;
        stickerHeight = (int) (leftEyeLandmarks.get(5).getPosition().y - leftEyeLandmarks.get(1).getPosition().y);
        stickerWidth = (int) (rightSlimLandmarks.get(1).getPosition().x - leftSlimLandmarks.get(1).getPosition().x);
        stickerHeight = stickerWidth / 2;
        eyePosX = (int) (leftMeanX - stickerWidth / 2);
        eyePosY = (int) (leftEyeLandmarks.get(0).getPosition().y - (stickerHeight / 2));
    }

    /**
     * Earrings: the height is the vertical gap between left slim points 0 and 1, and the width is
     * about 5/7 of it. Each sticker centres horizontally on its side's slim point 1 and starts
     * above it. For a height of 70, the left offset is 70/3.5 = 20 (float) and the right offset is
     * 70/3 = 23 (integer division).
     */
    private void getEarLocation() {
        extraPaddingForStickers = 120;
        stickerHeight = (int) (leftSlimLandmarks.get(0).getPosition().y - leftSlimLandmarks.get(1).getPosition().y);
        stickerWidth = (int) (stickerHeight * 0.714285714f);

        leftEarPosX = (int) (leftSlimLandmarks.get(1).getPosition().x - stickerWidth / 2);
        leftEarPosY = (int) (((int) leftSlimLandmarks.get(1).getPosition().y) - (stickerHeight / 3.5f));

        rightEarPosX = (int) (rightSlimLandmarks.get(1).getPosition().x - stickerWidth / 2);
        rightEarPosY = ((int) rightSlimLandmarks.get(1).getPosition().y) - (stickerHeight / 3);
    }

    /**
     * Necklace: the width spans the slim points at index 1, and the height is 7/5 of it in integer
     * maths. The top-left is left slim point 1 pushed down by height/2.5, so a width of 200 gives
     * a height of 280 and a 112-pixel drop.
     */
    private void getNecklaceLocation() {
        extraPaddingForStickers = 120;
        stickerWidth = (int) (rightSlimLandmarks.get(1).getPosition().x - leftSlimLandmarks.get(1).getPosition().x);
        stickerHeight = stickerWidth * 7 / 5;

        eyePosX = (int) (leftSlimLandmarks.get(1).getPosition().x);
        eyePosY = (int) (((int) leftSlimLandmarks.get(1).getPosition().y) + (stickerHeight / 2.5f));
    }

    /**
     * Hair: a square twice the face width, centred horizontally on the face and raised by two
     * thirds of the face height, with no extra padding. A face with left 100, width 200 and height
     * 150 gives size 400, x 0 and y equal to the top minus 100.
     */
    private void gethairLocation() {
        extraPaddingForStickers = 0;
        stickerWidth = faceRect.width() * 2;
        stickerHeight = stickerWidth;
        eyePosX = (faceRect.left + faceRect.width() / 2) - stickerWidth / 2;
        eyePosY = (int) (faceRect.top - (faceRect.height() / 1.5f));
    }

  /* method to get location for hairband */
  private void gethairbandLocation() {
      // Hairband and crown: 1.2 times the face width, with a height of 17/40 of that, shifted left
      // by an eighth of the width so its bottom sits at the face top. A face width of 200 gives
      // 240 by 102, at x equal to left minus 30 and y equal to top minus 102.
      extraPaddingForStickers = 120;
      stickerWidth = (int) (faceRect.width() * 1.2f);
      stickerHeight = stickerWidth * 17 / 40;
      eyePosX = (int) ((faceRect.left - (stickerWidth / 8f)));
      eyePosY = (faceRect.top - stickerHeight);
  }

    /**
     * set all stickers in normal state
     */
    public void disableall() {
        // Calls disableAll on each StickerImageView child; the instanceof check skips other
        // children.
        for (int i = 0; i < stickersContainer.getChildCount(); i++) {
            if (stickersContainer.getChildAt(i) instanceof StickerImageView) {
                ((StickerImageView) stickersContainer.getChildAt(i)).disableAll();
            }
        }
    }

    /**
     * remove sticker from view
     */
    public void removeSticker() {
        // Calls removeSticker on each StickerImageView child; the callers in this class run it
        // twice in a row.
        for (int i = 0; i < stickersContainer.getChildCount(); i++) {
            if (stickersContainer.getChildAt(i) instanceof StickerImageView) {
                ((StickerImageView) stickersContainer.getChildAt(i)).removeSticker();
            }
        }
    }

    /**
     * Renders the drawable stretched to exactly the given size into a new ARGB_8888 bitmap;
     * createBitmap throws IllegalArgumentException when either size is zero or negative.
     */
    public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }


    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context keeps the static toast from holding on to the activity.
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void loadGoogleBanner(Context context, RelativeLayout adContainer) {

        // The banner is added only when Glob.isOnline returns true; otherwise the container stays
        // empty.
        if (Glob.isOnline(context)) {
            AdView adView = new AdView(context);
            // SMART_BANNER sizes the ad to the screen width; the unit id comes from Glob.Banner.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Glob.Banner);

            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }
}
