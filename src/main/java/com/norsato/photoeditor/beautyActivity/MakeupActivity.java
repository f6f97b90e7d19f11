package com.norsato.photoeditor.beautyActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.photoeditor.beautyedit.AppUtils;
import com.norsato.photoeditor.beautyedit.ColorAdapter;
import com.norsato.photoeditor.beautyedit.Landmark;
import com.norsato.photoeditor.beautyedit.RecyclerItemClickListener;
import com.norsato.photoeditor.utils.ResizeImage;

import java.io.File;
import java.util.List;

import jsn.beautyplusmagicselfie.R;

/**
 * What the makeup screens share: the photo at "imagePath" (FaceTuneEditor's copy, so its
 * faceLandmarks lie on these pixels), back cancels, done saves the shown photo and returns its
 * Uri with the screen's result code. Each edit starts again from the photo as it came in.
 */
abstract class MakeupActivity extends Activity {
    private static Toast toast;
    private final int layout, resultCode;
    Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private ImageView imageView;
    TextView title;

    MakeupActivity(int layout, int resultCode) {
        this.layout = layout;
        this.resultCode = resultCode;
    }

    /** The photo edited with this colour or strength, or null when the edit can't be made. */
    abstract Bitmap edit(int value);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(layout);
        sourceBitmap = resultBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        imageView = (ImageView) findViewById(R.id.makeupImage);
        imageView.setImageBitmap(resultBitmap);
        title = (TextView) findViewById(R.id.makeupTitle);
        title.setTypeface(Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.makeupDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = new ResizeImage().saveBitmap(MakeupActivity.this, AppUtils.TEMP_FOLDER_NAME, resultBitmap);
                setResult(resultCode, new Intent().setData(Uri.fromFile(new File(path))));
                finish();
            }
        });
    }

    /** Shows the palette; a tapped colour is applied. */
    void listColors(final int[] colors) {
        RecyclerView list = (RecyclerView) findViewById(R.id.colorRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new ColorAdapter(this, colors, false));
        list.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                apply(colors[position]);
            }
        }));
    }

    /** Applies the strength the seek bar is set to. */
    void watchStrength() {
        ((SeekBar) findViewById(R.id.strengthSeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                apply(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void apply(int value) {
        Bitmap edited = edit(value);
        if (edited != null) {
            resultBitmap = edited;
            imageView.setImageBitmap(edited);
        }
    }

    /** The landmarks FaceTuneEditor found, or null after telling the user there is no face. */
    List<Landmark> face() {
        if (!FaceTuneEditor.faceLandmarks.isEmpty()) {
            return FaceTuneEditor.faceLandmarks;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getApplicationContext(), "Could not find face...", Toast.LENGTH_SHORT);
        toast.show();
        return null;
    }
}
