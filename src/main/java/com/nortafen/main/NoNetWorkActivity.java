/*
 * Shows a fixed no-network message over the activity_no_network layout in an alert whose single
 * button finishes the activity.
 */
package com.nortafen.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.nortafen.R;

public class NoNetWorkActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        showNoNetworkDialog();

    }

    private void showNoNetworkDialog() {

        ImageView imgNoNetWork = (ImageView) findViewById(R.id.img_no_network);
        // setCancelable(false) stops Back or an outside tap from dismissing the alert, so the
        // confirm button is the only way out.
        new AlertDialog.Builder(this).setMessage("網路連線錯誤\n請檢查網路連線，並重新開啟APP").setPositiveButton(
                "確認", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                }).setCancelable(false).show();

    }
}
