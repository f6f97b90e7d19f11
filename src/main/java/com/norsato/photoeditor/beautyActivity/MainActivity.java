/*
 * Starting screen with two buttons, camera and gallery, each starting one activity with a bare
 * intent and passing no data on.
 */
package com.norsato.photoeditor.beautyActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norsato.photoeditor.selficam.Preview;
import com.norsato.photoeditor.selficam.SelfiCamera;

import jsn.beautyplusmagicselfie.R;

/**
 * The launcher screen: the camera button opens SelfiCamera, the gallery button opens Preview,
 * which without a "file_cap" extra opens the image picker.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this and the full-screen
        // flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.camera).setOnClickListener(this);
        findViewById(R.id.gallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two registered buttons reach here; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.camera:
                startActivity(new Intent(this, SelfiCamera.class));
                break;
            case R.id.gallery:
                startActivity(new Intent(this, Preview.class));
                break;
        }
    }
}
