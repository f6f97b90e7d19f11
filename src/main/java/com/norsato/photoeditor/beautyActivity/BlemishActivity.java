/*
 * Lets the user remove skin blemishes from an image passed in by file path, either with one
 * automatic OpenCV denoising pass or by tapping spots to cover them with blurred circular patches.
 * onCreate decodes the file into both a Bitmap and the Mat mRgba; manual taps arrive through onTap
 * into applyBlemish, which appends to four parallel lists (paths, coPoints, blemishSpots,
 * brushSizes) that undo trims and the view redraws from. The automatic pass runs in
 * AutoBlemishAsync and denoises mRgba in place, so later manual patches sample the denoised
 * pixels. Pressing Done renders the final state, captures the layout as a bitmap, saves it and
 * returns its file URI.
 */
package com.norsato.photoeditor.beautyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.photoeditor.beautyedit.AppUtils;
import com.norsato.photoeditor.beautyedit.CVHelper;
import com.norsato.photoeditor.beautyedit.CircleView;
import com.norsato.photoeditor.beautyedit.ImageViewSpotSingleTap;
import com.norsato.photoeditor.utils.ResizeImage;

import dmax.dialog.SpotsDialog;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

import jsn.beautyplusmagicselfie.R;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class BlemishActivity extends Activity implements View.OnClickListener, ImageViewSpotSingleTap.OnTapListener, View.OnTouchListener {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Custom result code handed to setResult when editing finishes; the caller must match this
     * value rather than RESULT_OK.
     */
    private int BLEMISH_RESULT_CODE = 300;
    /**
     * Becomes true after the first automatic pass, so later Auto taps reuse resultBitmap instead
     * of denoising again.
     */
    private boolean IsBlemished = false;
    /**
     * Debounce flag for the Auto button, cleared 1000 ms after a tap so repeated taps in that
     * window start no extra task.
     */
    private boolean IsClicked = false;
    /**
     * Passed to removeBlemish; stays false while editing and is set true only just before the
     * final render and save.
     */
    private boolean IsDone = false;
    /**
     * Gates onTap: taps on the image apply patches only after Manual or the zoom button has been
     * chosen.
     */
    private boolean IsManual = false;
    ImageViewSpotSingleTap faceDetectionImageView;
    String imagePath;
    private int activeColor;
    private ImageView back;
    /**
     * Original decoded image; it is never replaced, so the before/after view can always show the
     * unedited picture.
     */
    Bitmap bitmap = null;
    /**
     * The four lists from here to brushSizes are parallel: index i in each describes the same
     * tapped patch, and every add and remove touches all four together.
     */
    private ArrayList<Bitmap> blemishSpots = new ArrayList<>();
    private int brushSize = 0;
    private ArrayList<Integer> brushSizes = new ArrayList<>();
    private RelativeLayout layout;
    private RelativeLayout zoomLayout;
    private LinearLayout sizeLayout;
    private LinearLayout undoLayout;
    private LinearLayout beforeAfterLayout;
    private Drawable zoomDrawable;
    private ImageView zoomView;
    private LinearLayout sizeLayout1;
    private LinearLayout sizeLayout2;
    private LinearLayout sizeLayout3;
    private LinearLayout sizeLayout4;
    private CircleView sizeView1;
    private CircleView sizeView2;
    private CircleView sizeView3;
    private CircleView sizeView4;
    private Path path;
    private Point point;
    private ArrayList<Point> coPoints = new ArrayList<>();
    private int deactiveColor;

    /**
     * Working RGBA copy of the image that patches are sampled from and that the automatic pass
     * overwrites.
     */
    Mat mRgba;
    private PorterDuff.Mode mode;
    private ArrayList<Path> paths = new ArrayList<>();
    private ImageView blemishDone;
    private TextView txtAuto;
    private TextView txtManual;
    private TextView txtBlemishDone;
    private int resetBrushSize = 0;
    /**
     * Number of zoom-button taps; its parity picks the icon tint and size-bar visibility, and zero
     * means Manual resets the brush to 20.
     */
    int count = 0;
    Context context;
    /**
     * Static so a new message can cancel the one still showing, even across instances of this
     * screen.
     */
    private static Toast toast;

    static {
        // Native libraries must be loaded before any OpenCV call such as the Mat creation in
        // onCreate.
        System.loadLibrary("opencv_java3");
        System.loadLibrary("people_det");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blemish_activity);

        context = BlemishActivity.this;
        CVHelper.init(context);
        // If the file cannot be decoded, decodeFile gives null and the next line throws; the catch
        // shows a message and closes the screen.
        try {
            imagePath = getIntent().getStringExtra("imagePath");
            bitmap = BitmapFactory.decodeFile(imagePath);
            mRgba = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, mRgba);
            // Until the automatic pass runs, the displayed result is the original bitmap itself.
            resultBitmap = bitmap;
        } catch (Exception e) {
            showToast("Image not supported ");
            finish();
            return;
        }

        zoomDrawable = getResources().getDrawable(R.drawable.zoom);
        activeColor = getResources().getColor(R.color.drawable_active);
        deactiveColor = getResources().getColor(R.color.drawable_deactive);
        mode = PorterDuff.Mode.MULTIPLY;
        sizeView1 = (CircleView) findViewById(R.id.sizeView1);
        sizeView2 = (CircleView) findViewById(R.id.sizeView2);
        sizeView3 = (CircleView) findViewById(R.id.sizeView3);
        sizeView4 = (CircleView) findViewById(R.id.sizeView4);
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        layout = (RelativeLayout) findViewById(R.id.layout);
        faceDetectionImageView = (ImageViewSpotSingleTap) findViewById(R.id.faceDetection);
        ViewGroup.LayoutParams faceFilterParams = faceDetectionImageView.getLayoutParams();
        // The image view is sized to the image's pixel dimensions, so tap coordinates it reports
        // can be used directly as Mat column and row indices.
        faceFilterParams.width = mRgba.cols();
        faceFilterParams.height = mRgba.rows();
        faceDetectionImageView.setLayoutParams(faceFilterParams);
        faceDetectionImageView.setBrushSize(brushSize);
        faceDetectionImageView.setOnTapListener(this);
        faceDetectionImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        faceDetectionImageView.setImageBitmap(resultBitmap);
        zoomLayout = (RelativeLayout) findViewById(R.id.zoomLayout);
        sizeLayout = (LinearLayout) findViewById(R.id.sizeLayout);
        sizeLayout1 = (LinearLayout) findViewById(R.id.sizeLayou1);
        sizeLayout2 = (LinearLayout) findViewById(R.id.sizeLayou2);
        sizeLayout3 = (LinearLayout) findViewById(R.id.sizeLayou3);
        sizeLayout4 = (LinearLayout) findViewById(R.id.sizeLayou4);
        undoLayout = (LinearLayout) findViewById(R.id.undoLayout);
        beforeAfterLayout = (LinearLayout) findViewById(R.id.beforeAfterLayout);
        beforeAfterLayout.setOnTouchListener(this);
        blemishDone = (ImageView) findViewById(R.id.blemishDone);
        blemishDone.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        sizeLayout1.setOnClickListener(this);
        sizeLayout2.setOnClickListener(this);
        sizeLayout3.setOnClickListener(this);
        sizeLayout4.setOnClickListener(this);
        txtAuto = (TextView) findViewById(R.id.txtAuto);
        txtAuto.setOnClickListener(this);
        txtManual = (TextView) findViewById(R.id.txtManual);
        txtManual.setOnClickListener(this);
        txtBlemishDone = (TextView) findViewById(R.id.txt_blemishEdit);
        zoomView = (ImageView) findViewById(R.id.zoomView);
        zoomView.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Typeface fontStyle = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
        txtAuto.setTypeface(fontStyle);
        txtManual.setTypeface(fontStyle);
        txtBlemishDone.setTypeface(fontStyle);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.txtAuto: {
                txtAuto.setTextColor(activeColor);
                txtManual.setTextColor(deactiveColor);
                zoomDrawable.setColorFilter(deactiveColor, mode);
                zoomView.setBackgroundDrawable(zoomDrawable);
                zoomLayout.setVisibility(View.INVISIBLE);
                IsManual = false;
                // Only one automatic task starts per 1000 ms window; the mode switch above still
                // applies on every tap.
                if (!IsClicked) {
                    IsClicked = true;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IsClicked = false;
                        }
                    }, 1000);
                    new AutoBlemishAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                return;
            }
            case R.id.txtManual: {
                txtAuto.setTextColor(deactiveColor);
                txtManual.setTextColor(activeColor);
                // If zoom was never tapped, entering manual mode starts with an untinted zoom icon
                // and a brush size of 20.
                if (count == 0) {
                    zoomDrawable.setColorFilter(deactiveColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);
                    brushSize = 20;
                }
                faceDetectionImageView.setBrushSize(brushSize);
                zoomLayout.setVisibility(View.VISIBLE);
                IsManual = true;
                return;
            }
            case R.id.zoomView: {
                count = count + 1;
                // Both branches toggle the view between DRAW and IMAGE touch modes; parity decides
                // only the zoom icon tint and whether the size bar is shown, e.g. first tap (count
                // 1) tints the icon and hides the sizes.
                if (count % 2 == 0) {
                    txtAuto.setTextColor(deactiveColor);
                    txtManual.setTextColor(activeColor);
                    zoomDrawable.setColorFilter(deactiveColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);
                    sizeLayout.setVisibility(View.VISIBLE);
                    if (faceDetectionImageView.getDrawMode() == ImageViewSpotSingleTap.TouchMode.IMAGE) {
                        setSelectedTool(ImageViewSpotSingleTap.TouchMode.DRAW);
                    } else {
                        setSelectedTool(ImageViewSpotSingleTap.TouchMode.IMAGE);
                    }
                    IsManual = true;
                } else {
                    txtAuto.setTextColor(deactiveColor);
                    txtManual.setTextColor(activeColor);
                    zoomDrawable.setColorFilter(activeColor, mode);
                    zoomView.setBackgroundDrawable(zoomDrawable);
                    sizeLayout.setVisibility(View.INVISIBLE);
                    if (faceDetectionImageView.getDrawMode() == ImageViewSpotSingleTap.TouchMode.DRAW) {
                        setSelectedTool(ImageViewSpotSingleTap.TouchMode.IMAGE);
                    } else {
                        setSelectedTool(ImageViewSpotSingleTap.TouchMode.DRAW);
                    }
                    IsManual = true;
                }
                return;
            }
            case R.id.sizeLayou1: {
                activeSize1();
                brushSize = 10;
                faceDetectionImageView.setBrushSize(brushSize);
                return;
            }
            case R.id.sizeLayou2: {
                activeSize2();
                brushSize = 15;
                faceDetectionImageView.setBrushSize(brushSize);
                return;
            }
            case R.id.sizeLayou3: {
                activeSize3();
                brushSize = 20;
                faceDetectionImageView.setBrushSize(brushSize);
                return;
            }
            case R.id.sizeLayou4: {
                activeSize4();
                brushSize = 25;
                faceDetectionImageView.setBrushSize(brushSize);
                return;
            }
            case R.id.undoLayout: {
                undo();
                return;
            }
            case R.id.blemishDone: {
                // The final render with IsDone true must happen before the layout is captured, and
                // resetMatrix undoes zoom so the whole image is in the capture.
                IsDone = true;
                faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
                faceDetectionImageView.resetMatrix();
                layout.setDrawingCacheEnabled(true);
                // The drawing cache of the layout, not the bitmap, is saved, so the output is what
                // is on screen at view resolution.
                String mSavePath = new ResizeImage().saveBitmap(context, AppUtils.TEMP_FOLDER_NAME, layout.getDrawingCache());
                layout.destroyDrawingCache();
                Intent data = new Intent();
                Uri uri = Uri.fromFile(new File(mSavePath));
                data.setData(uri);
                setResult(BLEMISH_RESULT_CODE, data);
                finish();
                return;
            }
        }
    }

    /**
     * The activeSizeN methods highlight circle N with the active color, reset the other three to
     * the separator color and redraw all four.
     */
    private void activeSize4() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.drawable_active));
        invalidate();
    }


    /**
     * Forces the four brush-size circles to redraw after their paint colors change.
     */
    private void invalidate() {
        sizeView1.invalidate();
        sizeView2.invalidate();
        sizeView3.invalidate();
        sizeView4.invalidate();
    }

    private void activeSize3() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
        invalidate();
    }

    private void activeSize2() {
        sizeView1.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView2.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
        invalidate();
    }

    private void activeSize1() {
        sizeView1.paint.setColor(getResources().getColor(R.color.drawable_active));
        sizeView2.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView3.paint.setColor(getResources().getColor(R.color.seperator));
        sizeView4.paint.setColor(getResources().getColor(R.color.seperator));
        invalidate();
    }

    /**
     * Switches the image view between panning/zooming and drawing touch handling.
     */
    private void setSelectedTool(ImageViewSpotSingleTap.TouchMode tool) {
        faceDetectionImageView.setDrawMode(tool);
    }


    /**
     * Builds one patch for a tap: takes a small region around the point, scales it to the brush
     * size, blurs it, masks it to a circle and appends it with its point and size before asking
     * the view to redraw all patches.
     */
    private void applyBlemish(float[] pointsTouch, float zoomLevel) {
        Mat cropped = new Mat();
        int width = mRgba.cols();
        int height = mRgba.rows();
        Rect roi = new Rect();

        int px = (int) pointsTouch[0];
        int py = (int) pointsTouch[1];
        path = new Path();
        path.reset();

        point = new Point();
        point.x = px;
        point.y = py;

        // Taps outside the image leave all lists unchanged; only in-bounds points produce a patch.
        if (px < 0 || py < 0 || px > width || py > height) {
        } else {

            // small patch around the tap, clamped to the image bounds
            roi.x = px > 4 ? px - 4 : 0;
            // The region reaches up to 4 pixels on each side of the tap, clamped to the image;
            // e.g. width 100: px 50 gives x 46, width 8; px 2 gives x 0, width 6; px 98 gives x
            // 94, width 6.
            roi.y = py > 4 ? py - 4 : 0;
            roi.width = (px + 4) < width ? (px + 4) - roi.x : width - roi.x;
            roi.height = (py + 4) < height ? (py + 4) - roi.y : height - roi.y;
            path.moveTo(px, py);
            paths.add(path);
            coPoints.add(point);
            // submat shares memory with mRgba, but resize writes into a new buffer for the larger
            // size, so the blur below does not change mRgba.
            cropped = mRgba.submat(roi);
            // The few sampled pixels are stretched to a brushSize square, e.g. 8 by 8 to 20 by 20,
            // so a larger brush gives a larger patch of the same local color.
            Imgproc.resize(cropped, cropped, new Size(brushSize, brushSize));
            // A zero kernel size lets OpenCV derive the kernel from the sigmas, 10 horizontally
            // and 15 vertically, giving a strong blur with no visible edges inside the patch.
            Imgproc.GaussianBlur(cropped, cropped, new Size(0, 0), 10, 15);
            scaledBitmap = Bitmap.createBitmap(cropped.cols(), cropped.rows(), Bitmap.Config.ARGB_8888);
            Utils.matToBitmap(cropped, scaledBitmap);
            cropped.release();
            // Scaling to the bitmap's own size keeps its dimensions; the result is then masked to
            // a circle.
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getHeight(), false);
            scaledBitmap = getCroppedBitmap(scaledBitmap);
            // The size and spot are added in the same order as the path and point above, keeping
            // the four lists aligned for undo.
            brushSizes.add(brushSize);
            blemishSpots.add(scaledBitmap);
            faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
        }
    }

    /**
     * Removes the most recent patch from all four parallel lists and redraws; with no patches it
     * does nothing.
     */
    private void undo() {
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
            coPoints.remove(coPoints.size() - 1);
            blemishSpots.remove(blemishSpots.size() - 1);
            brushSizes.remove(brushSizes.size() - 1);
            faceDetectionImageView.removeBlemish(IsDone, paths, coPoints, blemishSpots, brushSizes);
        }
    }

    private Bitmap scaledBitmap = null;

    /**
     * Returns a copy of the bitmap with everything outside a centered circle made transparent: a
     * white circle is drawn first, then SRC_IN keeps bitmap pixels only where that circle has
     * alpha.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final android.graphics.Rect rect = new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // Radius is half the width plus 0.1, e.g. a 20 pixel patch gives a center near 10.7 and
        // radius 10.1, so the circle fills the square.
        canvas.drawCircle(bitmap.getWidth() / 2 + 0.7f, bitmap.getHeight() / 2 + 0.7f, bitmap.getWidth() / 2 + 0.1f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);
        paint.setFilterBitmap(false);
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    @Override
    public void onTap(float[] pointsTouch, float zoomLevel) {
        // Taps are ignored unless manual mode is on.
        if (IsManual) {
            applyBlemish(pointsTouch, zoomLevel);
        }
    }

    private Bitmap resultBitmap = null;

    /**
     * Holding the before/after control shows the original bitmap and releasing shows the edited
     * one; returning true consumes the press so later move and up events reach this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                faceDetectionImageView.isBeforeAndAfter(true, bitmap);
                break;
            case MotionEvent.ACTION_MOVE:
                faceDetectionImageView.isBeforeAndAfter(true, bitmap);
                break;
            case MotionEvent.ACTION_UP:
                faceDetectionImageView.isBeforeAndAfter(false, bitmap);
                break;
        }
        return true;
    }

    /**
     * Runs the automatic pass off the UI thread while a progress dialog is shown; it clears manual
     * patches because they were sampled from the pre-denoise image.
     */
    private class AutoBlemishAsync extends AsyncTask<Void, String, Bitmap> {

        AlertDialog dialog = new SpotsDialog(context, R.style.Custom);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            if (!IsBlemished) {
                clearBlemishFilters();
                // Color non-local means denoising writes back into mRgba, using filter strength 5
                // for luminance and color and window sizes 21 and 21.
                Photo.fastNlMeansDenoisingColored(mRgba, mRgba, 5, 5, 21, 21);
                resultBitmap = Bitmap.createBitmap(mRgba.cols(), mRgba.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mRgba, resultBitmap);
            }
            // On later runs no work is done and the earlier result is returned for display.
            return resultBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            dialog.dismiss();
            IsBlemished = true;
            faceDetectionImageView.setImageBitmap(bitmap);
            // Resets the view's brush size after the automatic result is shown; resetBrushSize is
            // 0.
            faceDetectionImageView.setBrushSize(resetBrushSize);
        }

    }

    /**
     * Empties all four parallel patch lists together so they stay the same length.
     */
    private void clearBlemishFilters() {
        paths.clear();
        coPoints.clear();
        blemishSpots.clear();
        brushSizes.clear();
    }

    private void showToast(String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
