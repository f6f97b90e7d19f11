/*
 * Final screen: decodes the saved file for display, and on a tap hands the saved Uri to a send
 * intent behind the system chooser; back just closes the screen.
 */
package com.norsato.photoeditor.beautyActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.norsato.photoeditor.beautyedit.AppUtils;

import jsn.beautyplusmagicselfie.R;

/**
 * The last screen: shows the photo FaceTuneEditor saved (Glob.savedImagePath, Glob.uri_path) and
 * shares it as an image through the system chooser.
 */
public class Share_Activity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, or requesting the no-title feature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(BitmapFactory.decodeFile(Glob.savedImagePath));
        Button share = (Button) findViewById(R.id.share);
        share.setTypeface(Typeface.createFromAsset(getAssets(), AppUtils.FONT_STYLE));
        share.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Finishing only pops this screen; the photo stays saved.
                finish();
                break;
            case R.id.share:
                Intent send = new Intent(Intent.ACTION_SEND);
                // The wildcard image type lets any app that accepts images appear in the chooser.
                send.setType("image/*");
                // The shared stream is Glob.uri_path, while the preview decodes
                // Glob.savedImagePath, so both must name the same file for what is shown to be
                // what is sent.
                send.putExtra(Intent.EXTRA_STREAM, Glob.uri_path);
                // The chooser asks every time rather than reusing a default app, with this text as
                // its title.
                startActivity(Intent.createChooser(send, "Share image using"));
                break;
        }
    }
}
