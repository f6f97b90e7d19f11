/*
 * Shows one image, either a camera capture passed in by intent or one picked through an image
 * chooser, and lets the user delete it, rotate it or open it in the face editor. When the intent
 * carries a "file_cap" path, onCreate loads it and CaptureTask rotates, optionally square-crops,
 * mirrors and filters it before displaying and saving it. Otherwise chooseImage starts the
 * chooser, and onActivityResult, onImageChosen and verifyImagePath check and load the picked file.
 * Each successful load stores the image in filterBitmap and saves it under the random name in
 * file, which launchFaceEnhancer passes on to the editor.
 */
package com.norsato.photoeditor.selficam;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.photoeditor.beautyActivity.FaceTuneEditor;
import com.norsato.photoeditor.beautyedit.AppUtils;
import com.norsato.photoeditor.utils.ResizeImage;
import com.norsato.photoeditor.utils.ScanFile;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import jsn.beautyplusmagicselfie.R;

public class Preview extends Activity implements OnClickListener,ImageChooserListener {
	int count = 0;
	DisplayMetrics displaymetrics;
	LinearLayout share_layout;
	String editedImagePath = null;
	/**
	 * Random base name chosen once per instance; saveImage writes under it, and launchFaceEnhancer
	 * and deleteImage rebuild AppUtils.FOLDER_NAME + file + ".jpg" from it, so these calls must
	 * keep using the same name.
	 */
	String file = UUID.randomUUID().toString();
	String file_camera = null;
	private ImageView back;
	ImageView cap_image;
	/**
	 * Image currently on screen; when it is null or recycled, nothing has loaded, so delete and
	 * rotate just close the activity.
	 */
	Bitmap filterBitmap = null;
	int filterPos = 0;
	ResizeImage resizeImage;
	/**
	 * Read from the intent; 1 makes CaptureTask crop a centered square, 0 keeps the full frame.
	 */
	int flag = 0;
	/**
	 * Camera id from the intent; 1 selects the 270-degree default rotation and horizontal
	 * mirroring in CaptureTask.
	 */
	int id = 0;
	private ImageView deleteImageView;
	private TextView deleteTextView;
	private LinearLayout deleteLayout;
	private ImageView rotateImageView;
	private TextView rotateTextView;
	private LinearLayout rotateLayout;
	private ImageView editImageView;
	private TextView editTextView;
	private LinearLayout editLayout;
	private static final int ACTION_REQUEST_GALLERY = 99;
	private Context context;
	/**
	 * One flag shared by delete and edit, so a tap on either blocks both until the posted reset
	 * runs 2000 ms later.
	 */
	private boolean isClicked = false;
	/**
	 * Static so showToast can cancel a toast still showing from an earlier message.
	 */
	private static Toast toast;
	private long mLastClickTime = 0;
	/**
	 * Orientation in degrees from the intent; only values in (45, 315] pick the specific angles in
	 * CaptureTask.
	 */
	int rotation = 0;
	ProgressDialog dialog;
	ScanFile scanFile;
	int activeColor, deactiveColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		context = this;
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		resizeImage = new ResizeImage();
		scanFile = new ScanFile(context);
		// init looks up views, so it must run after setContentView.
		init();
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);
		cap_image = (ImageView) findViewById(R.id.cap_image);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		share_layout.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		if (intent.getIntExtra("flag", 0) != 0) {
			flag = intent.getIntExtra("flag", 0);
		}
		if (intent.getIntExtra("rotation", 0) != 0) {
			rotation = intent.getIntExtra("rotation", 0);
		}
		if (intent.getIntExtra("cameraId", 0) != 0) {
			id = intent.getIntExtra("cameraId", 0);
		}
		if (intent.getStringExtra("file_cap") != null) {
			file_camera = intent.getStringExtra("file_cap");
		}
		filterPos = intent.getIntExtra("filterPos", 0);

		// A capture path means the image arrived from the camera screen; without one the user is
		// sent to the chooser instead.
		if (file_camera != null) {
			share_layout.setVisibility(View.VISIBLE);

			Bitmap m = resizeImage.getScaledBitmap(file_camera, displaymetrics.widthPixels);
			if (m != null && m.getWidth() > 0) {
				new CaptureTask(context, m).execute();
			} else {
				Toast.makeText(context, "couldn't load captured image.", Toast.LENGTH_SHORT).show();
			}
		} else {
			chooseImage();
		}

	}

	private void init() {
		activeColor = getResources().getColor(R.color.drawable_active);
		deactiveColor = getResources().getColor(R.color.drawable_deactive);

		Typeface faceModernoR = Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE);
		deleteLayout = (LinearLayout) findViewById(R.id.layoutDelete);
		rotateLayout = (LinearLayout) findViewById(R.id.layoutRotate);
		editLayout = (LinearLayout) findViewById(R.id.layoutEdit);
		deleteImageView = (ImageView) findViewById(R.id.img_delete);
		rotateImageView = (ImageView) findViewById(R.id.img_rotate);
		editImageView = (ImageView) findViewById(R.id.img_edit);
		deleteTextView = (TextView) findViewById(R.id.txt_delete);
		rotateTextView = (TextView) findViewById(R.id.txt_rotate);
		editTextView = (TextView) findViewById(R.id.txt_edit);
		deleteTextView.setTypeface(faceModernoR);
		rotateTextView.setTypeface(faceModernoR);
		editTextView.setTypeface(faceModernoR);

		deleteLayout.setOnClickListener(this);
		rotateLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutDelete:
			if (!isClicked) {
				isClicked = true;
				// Clears isClicked after two seconds so quick repeated taps trigger only one
				// delete.
				v.postDelayed(new ResetClickDelete(), 2000);
				if (filterBitmap != null && !filterBitmap.isRecycled()) {
					activeDelete();
					deleteImage();
				} else {
					finish();
				}
			}
			break;

		case R.id.layoutRotate:
			// Rotate has no isClicked guard, so each tap turns the image another 90 degrees.
			if (filterBitmap != null && !filterBitmap.isRecycled()) {
				activeRotate();
				rotateImage();
			} else {
				finish();
			}
			break;

		case R.id.layoutEdit:
			if (!isClicked) {
				isClicked = true;
				v.postDelayed(new ResetClickEdit(), 2000);
				activeEdit();
				editImage();
			}
			break;

		}
	}

	/**
	 * Clears the files directory, the capture and the chosen original, but keeps the saved copy
	 * under file because the editor opens that one; errors are only logged and the editor still
	 * launches.
	 */
	private void editImage() {
		try {
			File filesDir = new File(context.getFilesDir().getPath());
			scanFile.deleteRecursiveFile(filesDir);
			if (file_camera != null) {
				scanFile.deleteRecursiveFile(new File(file_camera));
			}
			if (editedImagePath != null) {
				scanFile.deleteRecursiveFile(new File(editedImagePath));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		launchFaceEnhancer();
	}

	private void launchFaceEnhancer() {
		String path = AppUtils.FOLDER_NAME + file + ".jpg";
		Intent intent = new Intent(Preview.this, FaceTuneEditor.class);
		intent.putExtra("imagePath", path);
		startActivity(intent);
		System.gc();

	}

	/**
	 * Rotates the shown bitmap and overwrites the saved copy, so the file the editor receives
	 * always matches the screen; the chosen original is deleted once the first rotation has been
	 * saved.
	 */
	private void rotateImage() {
		count = 1;
		filterBitmap = resizeImage.rotateImage(filterBitmap, 90);
		cap_image.setImageBitmap(filterBitmap);
		resizeImage.saveImage(filterBitmap, file);
		if (editedImagePath != null) {
			scanFile.deleteRecursiveFile(new File(editedImagePath));
		}

	}

	/**
	 * no_flip makes flip return the same bitmap; HORIZONTAL mirrors it left to right.
	 */
	public enum Direction {
		no_flip, HORIZONTAL;
	}

	/**
	 * Highlights the delete button in the active color and dims rotate and edit.
	 */
	public void activeDelete() {
		deleteImageView.setColorFilter(activeColor);
		rotateImageView.setColorFilter(deactiveColor);
		editImageView.setColorFilter(deactiveColor);
		deleteTextView.setTextColor(activeColor);
		rotateTextView.setTextColor(deactiveColor);
		editTextView.setTextColor(deactiveColor);
	}

	private void activeRotate() {
		deleteImageView.setColorFilter(deactiveColor);
		rotateImageView.setColorFilter(activeColor);
		editImageView.setColorFilter(deactiveColor);
		deleteTextView.setTextColor(deactiveColor);
		rotateTextView.setTextColor(activeColor);
		editTextView.setTextColor(deactiveColor);
	}

	private void activeEdit() {
		deleteImageView.setColorFilter(deactiveColor);
		rotateImageView.setColorFilter(deactiveColor);
		editImageView.setColorFilter(activeColor);
		deleteTextView.setTextColor(deactiveColor);
		rotateTextView.setTextColor(deactiveColor);
		editTextView.setTextColor(activeColor);
	}

	class ResetClickDelete implements Runnable {
		@Override
		public void run() {
			isClicked = false;
		}
	}

	class ResetClickEdit implements Runnable {
		@Override
		public void run() {
			isClicked = false;
		}
	}

	@Override
	public void onBackPressed() {
		// deleteImage calls finish again after super.onBackPressed, and both end the activity.
		super.onBackPressed();
		deleteImage();
	}

	/**
	 * preScale(-1, 1) mirrors across the vertical axis, and createBitmap with filtering on draws
	 * the mirrored copy.
	 */
	public Bitmap flip(Bitmap source, Direction direction) {
		Matrix matrix = new Matrix();
		if (direction == Direction.no_flip) {
			return source;
		} else if (direction == Direction.HORIZONTAL) {
			matrix.preScale(-1, 1);
		}
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

	}

	private class CaptureTask extends AsyncTask<Void, Void, Bitmap> {
		private Bitmap asyncBitmap;
		private Context asyncContext;
		Bitmap rotatedBitmap, finalBitmap, flippedBitmap;
		ProgressDialog dialog;

		public CaptureTask(Context context, Bitmap bitmap) {
			this.asyncContext = context;
			this.asyncBitmap = bitmap;
		}

		protected Bitmap doInBackground(Void... params) {
			// Trace: rotation 90 rotates by 180, 180 by 270 and 270 by 0. A value outside (45,
			// 315], such as 0 or 350, rotates by 270 for camera id 1 and by 90 otherwise.
			if ((rotation <= 315) && (rotation > (45))) {
				if ((rotation > 45) && (rotation <= 135)) {
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 180);
				} else if ((rotation > 135) && (rotation <= 225)) {
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
				} else if ((rotation > 225) && (rotation <= 315)) {
					rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 0);
				}
			} else if (id == 1) {
				rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 270);
			} else {
				rotatedBitmap = resizeImage.rotateImage(asyncBitmap, 90);
			}

			// DENSITY_NONE stops the bitmap from being scaled for screen density when it is drawn.
			rotatedBitmap.setDensity(Bitmap.DENSITY_NONE);
			// Square crop along the longer side. Trace: 1600x1200 gives x offset (1600-1200)/2 =
			// 200 and width 1600-400 = 1200, so a centered 1200x1200 region.
			if (flag == 1) {
				if (rotatedBitmap.getWidth() > (rotatedBitmap.getHeight())) {
					finalBitmap = Bitmap.createBitmap(rotatedBitmap,
							((rotatedBitmap.getWidth() - rotatedBitmap.getHeight()) / 2), 0, rotatedBitmap.getWidth()
									- ((rotatedBitmap.getWidth() - rotatedBitmap.getHeight())),
							rotatedBitmap.getHeight());
				} else {
					finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0,
							((rotatedBitmap.getHeight() - rotatedBitmap.getWidth()) / 2), rotatedBitmap.getWidth(),
							rotatedBitmap.getHeight() - ((rotatedBitmap.getHeight() - rotatedBitmap.getWidth())));
				}
			} else if (flag == 0) {
				// Full-frame copy with no crop.
				finalBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(),
						rotatedBitmap.getHeight());
			}
			// Camera id 1 is mirrored horizontally; other ids pass through unchanged.
			if (id == 1) {
				flippedBitmap = flip(finalBitmap, Direction.HORIZONTAL);
			} else {
				flippedBitmap = flip(finalBitmap, Direction.no_flip);
			}
			// The returned bitmap goes through convertToMutable before onPostExecute hands it to
			// GPUImage.
			return resizeImage.convertToMutable(flippedBitmap);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it.
			dialog = new ProgressDialog(Preview.this);
			dialog.setMessage("Please wait..");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			try {
				// Applies the filter chosen by filterPos on the main thread, then shows the result
				// and saves it under file.
				final GPUImage mGPUImage = new GPUImage(Preview.this);
				mGPUImage.setImage(result);
				setModifiedFilter(mGPUImage, filterPos);
				filterBitmap = mGPUImage.getBitmapWithFilterApplied();
				cap_image.setImageBitmap(filterBitmap);
				resizeImage.saveImage(filterBitmap, file);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception | OutOfMemoryError e1) {
				dialog.dismiss();
				finish();
			}
		}

	}

	/**
	 * GPUImageFilterTools maps index to a filter and reports it through the listener, which sets
	 * it on mGPUImage and requests a render.
	 */
	private void setModifiedFilter(final GPUImage mGPUImage, int index) {
		GPUImageFilterTools gpuImageFilterTools = new GPUImageFilterTools();
		gpuImageFilterTools.Applyeffects(index, getApplicationContext(),
				new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
					@Override
					public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
						switchFilterTo(mGPUImage, filter);
						mGPUImage.requestRender();
					}
				});
	}

	private void switchFilterTo(final GPUImage mGPUImage, final GPUImageFilter filter) {
		// A null filter leaves mGPUImage's current filter unchanged.
		if (filter != null) {
			mGPUImage.setFilter(filter);
		}
	}

	/**
	 * Removes the capture, the chosen original, the saved copy and the app files directory, then
	 * finishes whether or not an exception occurred.
	 */
	private void deleteImage() {
		try {
			if (file_camera != null) {
				scanFile.deleteRecursiveFile(new File(file_camera));
			}
			if (editedImagePath != null) {
				scanFile.deleteRecursiveFile(new File(editedImagePath));
			}
			scanFile.deleteRecursiveFile(new File(AppUtils.FOLDER_NAME + file + ".jpg"));
			scanFile.deleteRecursiveFile(new File(context.getFilesDir().getPath()));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the pixel memory at once; the null check keeps a second recycle from
		// happening.
		if (filterBitmap != null && !filterBitmap.isRecycled()) {
			filterBitmap.recycle();
			filterBitmap = null;
			System.gc();
		}
	}

	// Chooser type / request code used for picking an image
	private static final int REQUEST_PICK_PICTURE = 291;

	/**
	 * Path returned by choose(); reinitializeImageChooser hands it back to a rebuilt chooser
	 * manager.
	 */
	private String filePath;
	private ImageChooserManager imageChooserManager;

	private int chooserType;

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled pick closes the activity, and results with other request codes are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PICK_PICTURE) {
				// Rebuilds the manager from chooserType and filePath when it is missing, so submit
				// has something to call.
				if (imageChooserManager == null) {
					reinitializeImageChooser();
				}
				// The dialog stays up until onImageChosen or ImagePickErrorRunnable dismisses it.
				showDialog();
				imageChooserManager.submit(requestCode, intent);

			}
		} else if (resultCode == RESULT_CANCELED) {
			finish();
		}

	}

	public boolean dontaccept(String file) {
		// The check is case-sensitive for exactly these two endings, so a name ending ".Gif" is
		// accepted.
		if (file.endsWith(".GIF") || file.endsWith(".gif")) {
			return true;
		}
		return false;
	}

	private boolean verifyImageHeightAndWidth(String filePath) {

		InputStream myInput;
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the header. If the stream can't be opened, the IOException is caught, the
		// sizes keep their default of 0 and the method returns false.
		o.inJustDecodeBounds = true;
		try {
			myInput = new FileInputStream(filePath);
			BitmapFactory.decodeStream(myInput, null, o);
			myInput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (o.outWidth == 0 || o.outHeight == 0) {
			return false;
		}
		return true;
	}

	@Override
	public void onImageChosen(final ChosenImage image) {

		dismissDialog();

		// Stored before checking so that ImagePickErrorRunnable can tell "nothing chosen" apart
		// from "chosen but unsupported".
		editedImagePath = image.getFilePathOriginal();
		verifyImagePath(editedImagePath);

	}

	@Override
	public void onError(final String s) {
		Log.d("failed image picking ", "" + s);
		// Dismissing the dialog and showing toasts touch the UI, so the work is posted to the main
		// thread.
		runOnUiThread(new ImagePickErrorRunnable());
	}

	class ImagePickErrorRunnable implements Runnable {
		@Override
		public void run() {
			dismissDialog();
			// A null path means no image was chosen at all.
			if (editedImagePath == null) {
				showToast("Please select the image");
				finish();
			} else {
				showToast("Image not supported");
				finish();
			}
		}
	}

	@Override
	public void onImagesChosen(ChosenImages images) {

	}

	private void dismissDialog() {
		// dialog may be null or already gone, and any exception from dismiss is swallowed.
		try {
			dialog.dismiss();
		} catch (Exception e) {

		}
	}

	private void reinitializeImageChooser() {
		this.imageChooserManager = new ImageChooserManager(this, this.chooserType, true);
		this.imageChooserManager.setImageChooserListener(this);
		this.imageChooserManager.reinitialize(this.filePath);
	}

	private void showDialog() {
		// Replaces the shared dialog field that dismissDialog closes; CaptureTask keeps its own
		// separate dialog.
		dialog = new ProgressDialog(context);
		dialog.setTitle("Downloading file");
		dialog.setMessage("please wait.");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void chooseImage() {
		chooserType = REQUEST_PICK_PICTURE;
		imageChooserManager = new ImageChooserManager(this, REQUEST_PICK_PICTURE, true);
		imageChooserManager.setImageChooserListener(this);
		// Old chooser files are cleared before a new pick starts.
		imageChooserManager.clearOldFiles();
		try {
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			onError(e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			onError(e.toString());
		}
	}

	/**
	 * Checks run in order: null path, GIF name, then readable size. Each failure posts a toast and
	 * finishes the activity.
	 */
	private void verifyImagePath(final String selectedImagePath) {
		if (selectedImagePath == null) {
			runOnUiThread(new NullPathRunnable());
		} else {
			if (dontaccept(selectedImagePath)) {
				runOnUiThread(new GifNotSupportedRunnable());
			} else {
				if (verifyImageHeightAndWidth(selectedImagePath)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (selectedImagePath != null) {
								Log.i("picked image path", "" + selectedImagePath);
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(selectedImagePath, options);
								// Images smaller than 10 pixels on either side are rejected; for
								// example, an 8x500 file fails.
								if (options.outWidth < 10 || options.outHeight < 10) {
									showToast("Unsupported image file..");
									finish();
								} else {
									// Trace with a 1080-pixel-wide screen: a 4000-wide image is
									// loaded through getScaledBitmap, while an 800-wide one is
									// decoded at full size.
									if (options.outWidth > displaymetrics.widthPixels) {
										try {
											filterBitmap = resizeImage.getScaledBitmap(selectedImagePath, displaymetrics.widthPixels);
											share_layout.setVisibility(View.VISIBLE);
											cap_image.setImageBitmap(filterBitmap);
											resizeImage.saveImage(filterBitmap, file);
										} catch (Exception e) {
											showToast("Unsupported image file..");
											finish();
										}
									} else {
										share_layout.setVisibility(View.VISIBLE);
										// Reuses the same options with bounds-only decoding turned
										// off so this decode returns real pixels.
										options.inJustDecodeBounds = false;
										filterBitmap = BitmapFactory.decodeFile(selectedImagePath, options);
										cap_image.setImageBitmap(filterBitmap);
										resizeImage.saveImage(filterBitmap, file);
									}
								}
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("Image format not supported..");
							finish();
						}
					});
				}
			}

		}

	}

	/**
	 * Cancelling the previous toast stops messages from queuing behind one another.
	 */
	private void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Used when the chooser returns no path; it shows the same message as an unsupported format.
	 */
	class NullPathRunnable implements Runnable {

		@Override
		public void run() {
			showToast("Image format not supported..");
			finish();
		}

	}

	/**
	 * Posted when the path ends in .gif or .GIF, before any decoding is tried.
	 */
	class GifNotSupportedRunnable implements Runnable {

		@Override
		public void run() {
			showToast("Image format not supported..");
			finish();
		}
	}

}
