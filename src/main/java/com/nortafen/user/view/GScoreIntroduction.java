/*
 * Introduction screen that loads three bundled drawables into image views through Glide and closes
 * itself when the separate intro image is tapped.
 */
package com.nortafen.user.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nortafen.R;

public class GScoreIntroduction extends AppCompatActivity implements View.OnClickListener{

    private ImageView introView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_gscore_introduction);

        ImageView introView1 = (ImageView) findViewById(R.id.imageview_gscore_introduction1);
        // Glide tied to this activity handles decoding and sizing and follows the activity's
        // lifecycle.
        Glide.with(GScoreIntroduction.this)
                .load(R.drawable.gscore_introduct1)
                .into(introView1);

        ImageView introView2 = (ImageView) findViewById(R.id.imageview_gscore_introduction2);
        Glide.with(GScoreIntroduction.this)
                .load(R.drawable.gscore_introduct2)
                .into(introView2);

        ImageView introView3 = (ImageView) findViewById(R.id.imageview_gscore_introduction3);
        Glide.with(GScoreIntroduction.this)
                .load(R.drawable.gscore_introduct3)
                .into(introView3);

        // Only this fourth image view gets the click listener, and onClick compares by identity
        // against it.
        introView = (ImageView) findViewById(R.id.imageview_gscore_introduction);
        introView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == introView) {
            finish();
        }
    }
}
