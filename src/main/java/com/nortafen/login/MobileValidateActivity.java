/*
 * An activity that only runs the superclass onCreate; it sets no layout and holds no state.
 */
package com.nortafen.login;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MobileValidateActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
