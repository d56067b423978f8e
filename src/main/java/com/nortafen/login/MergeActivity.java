/*
 * Screen that merges a Facebook login into an existing account with the same email. It receives
 * the email, Facebook id and nickname from LoginActivity and asks for the existing account's
 * password. All four values go to SocialLoginPresenter, which reports progress and status through
 * the MergeView callbacks. However this screen closes, LoginActivity then finishes too, because it
 * launched this one with request code 4.
 */
package com.nortafen.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortafen.R;
import com.nortafen.login.model.LoginCallbacks;
import com.nortafen.login.presenter.SocialLoginPresenter;
import com.nortafen.util.Analytics;
import com.nortafen.util.screen.ScreenCapture;

import java.util.HashMap;
import java.util.Map;

/**
 * 帳號合併
 */

public class MergeActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener,
		LoginCallbacks.MergeView {
	/**
	 * Uses the same keys as the Facebook login request, email, facebook_id and nickname, plus
	 * password added on merge; the values come from the extras email, fb_id and nickname.
	 */
	private Map<String, String> accountInfo;
	private SocialLoginPresenter presenter;
	private ProgressDialog progressDialog;

	// View
	private ImageButton closeButton;
	private Button mergeButton;
	private TextView notifyText;
	private TextView forgetPassText;
	private EditText passwordField;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merge_account);
		Bundle bundle = this.getIntent().getExtras();
		accountInfo = new HashMap<>();
		accountInfo.put("email", bundle.getString("email")); // email
		accountInfo.put("facebook_id", bundle.getString("fb_id")); // fb ID
		accountInfo.put("nickname", bundle.getString("nickname")); // nickname
		ImageView blurImage = (ImageView) findViewById(R.id.blurimage);
		// The blur appears only when the bitmap extra equals notLogin; any exception in initViews
		// or the blur call is caught and ignored.
		try {
			initViews();
			if(this.getIntent().getStringExtra("bitmap").equals("notLogin")) ScreenCapture.showBlurred(ScreenCapture.screenshot, blurImage, 30.0F);
		}catch(Exception e){}
		presenter = new SocialLoginPresenter(this.getBaseContext(),this);
	}


	private void initViews() {

		closeButton = (ImageButton) findViewById(R.id.btn_toolbar_finish);
		mergeButton = (Button) findViewById(R.id.btn_merge);
		forgetPassText = (TextView) findViewById(R.id.btn_forget_pass);

		closeButton.setOnClickListener(this);
		mergeButton.setOnClickListener(this);
		forgetPassText.setOnClickListener(this);

		passwordField = (EditText) findViewById(R.id.edit_merge_pass);
		if (passwordField != null) {
			passwordField.setOnFocusChangeListener(this);
		}
		notifyText = (TextView) findViewById(R.id.txt_merge_account);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_toolbar_finish:
				finish(); // 關閉頁面
				break;

			case R.id.btn_forget_pass: // 忘記密碼
				String email = accountInfo.get("email");
				// The account email prefills the reset form. Request code 5 gets no handling in
				// onActivityResult, so returning leaves this screen as it was.
				startActivityForResult(new Intent(this, ForgetPassActivity.class).putExtra("email", email) ,5, null);
				break;

			case R.id.btn_merge:

				// 判斷輸入是否有值
				if (!Analytics.isEmpty(passwordField)) {
					// 開始合併流程
					accountInfo.put("password", passwordField.getText().toString());
					// The password is added as typed, and each tap overwrites the previous value
					// in accountInfo.
					presenter.submitLogin(accountInfo);


				} else {
					// An empty password field shows notify_edit2 and sends nothing.
					notifyText.setText(R.string.notify_edit2);
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.edit_merge_pass:
				if (!hasFocus) {
					Analytics.hideKeyboard(this, v); // 隱藏鍵盤
				}
				break;
		}
	}




	@Override
	public void showProgress() {
		if (progressDialog == null) {
			// Created on first use and reused after that; it is not user-cancelable, so only
			// hideProgress closes it.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.merging));
			progressDialog.setCancelable(false);
		} else {
			progressDialog.show();
		}
	}

	@Override
	public void hideProgress() {
		if (progressDialog != null) progressDialog.cancel();
	}

	@Override
	public void showStatus(String status) {
		notifyText.setText(status);
	}
}
