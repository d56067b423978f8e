/*
 * Login screen offering email/password login through LoginPresenter and Facebook login through the
 * Facebook SDK. Email login validates the fields locally and requires the privacy checkbox. It
 * then passes the email with an encoded password to the presenter, which answers through the
 * LoginView callbacks. Facebook login reads id, name and email from the Graph API and sends them
 * to the server with UserRequests.loginFacebook. On success it stores the profile in
 * MainApplication and closes; a 406 reply opens MergeActivity, and when that returns this screen
 * closes too.
 */
package com.nortafen.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nortafen.MainApplication;
import com.nortafen.R;
import com.nortafen.login.model.LoginCallbacks;
import com.nortafen.login.model.Profile;
import com.nortafen.login.model.UserRequests;
import com.nortafen.login.presenter.LoginPresenter;
import com.nortafen.main.MainActivity;
import com.nortafen.network.ResponseListener;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;
import com.nortafen.util.PasswordEncoder;
import com.nortafen.util.screen.ScreenCapture;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入頁面
 */

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnTouchListener, LoginCallbacks.LoginView {
	private ProgressDialog progressDialog;
	/**
	 * Passed to setLoginType only after a successful Facebook login; the email login path here
	 * does not use it.
	 */
	private final int loginType = 2; // 登入類型

	// 輸入資料
	private EditText emailField;
	private EditText passwordField;
	private ImageView emailNotifyIcon;
	private ImageView passwordNotifyIcon;
	private TextView loginNotifyText;
	private TextView forgetPassText;
	private ImageView signUpButton;
	private ImageView facebookButton;
	private TextView privacyText;
	private CheckBox privacyCheckBox;
	private Button skipButton;

	private ImageView blurImage;


	// Controller
	private LoginPresenter presenter;
	/**
	 * onActivityResult forwards every result to this manager, so it must exist before any result
	 * arrives; initFacebookLogin creates it during onCreate.
	 */
	private CallbackManager
			callbackManager; // 處理結果

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() only schedules the close; onCreate carries on, so the views and the Facebook
		// callback are still set up before the activity goes away.
		if(this.getIntent().getBooleanExtra("finish", false))
		{
			this.finish();
		}
		// Initializes the SDK before initFacebookLogin calls LoginManager.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_login);
		try {
			// The blur is shown only when the bitmap extra equals notLogin; without that extra,
			// equals is called on null, and the empty catch leaves the screen without a blur.
			if(this.getIntent().getStringExtra("bitmap").equals("notLogin"))
			{
				blurImage = (ImageView) findViewById(R.id.blurimage);
				ScreenCapture.showBlurred(ScreenCapture.screenshot, blurImage, 30.0F);
			}
		}catch(Exception e){}
		initViews();

		presenter = new LoginPresenter(this, this);

		initFacebookLogin();
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	private void initViews() {
		emailField = (EditText) findViewById(R.id.edit_email);
		passwordField = (EditText) findViewById(R.id.edit_password);
		emailNotifyIcon = (ImageView) findViewById(R.id.img_email_notify);
		passwordNotifyIcon = (ImageView) findViewById(R.id.img_pass_notify);
		forgetPassText = (TextView) findViewById(R.id.btn_forget_pass);
		skipButton = (Button) findViewById(R.id.btn_skip_login);
		signUpButton = (ImageView) findViewById(R.id.btn_login_signUp);
		facebookButton = (ImageView) findViewById(R.id.btn_fb_login);
		privacyCheckBox = (CheckBox) findViewById(R.id.checkbox_privacy);
		privacyText = (TextView) findViewById(R.id.txt_privacy);
		loginNotifyText = (TextView) findViewById(R.id.txt_login_notify);

		forgetPassText.setOnClickListener(this);
		skipButton.setOnClickListener(this);
		signUpButton.setOnClickListener(this);
		facebookButton.setOnClickListener(this);
		privacyCheckBox.setChecked(true); // 預設勾選同意隱私權

		emailField.setOnFocusChangeListener(this);
		passwordField.setOnFocusChangeListener(this);

		// Must run after the lookups above because it reads privacyText.
		setupPrivacyLinks();

		// Touches on the empty root area reach onTouch, which clears the message.
		View loginRootView = findViewById(R.id.layout_login);
		if (loginRootView != null) {
			loginRootView.setOnTouchListener(this);
		}
	}

	// Facebook 授權設定
	private void initFacebookLogin() {
		// The callback below only receives login results after onActivityResult hands them to this
		// manager.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) { // 成功
				// Success starts a second asynchronous step, the Graph request; the screen stays
				// open until the server answers.
				loginWithFacebook(loginResult.getAccessToken());

			}
			@Override
			public void onCancel() { // 取消登入
				Log.d("LOGIN_DEBUG", "FB Login cancel");
			}
			@Override
			public void onError(FacebookException error) {
				Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 從FB取得使用者資料
	 */
	private void loginWithFacebook(final AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// getString throws when the Graph reply lacks a field, e.g. when email was not
				// granted; the catch then logs, and no server login is attempted.
				try {
					final Map<String, String> params = new HashMap<>();
					params.put("email", object.getString("email")); // 帳號
					params.put("facebook_id", object.getString("id")); // ID
					params.put("nickname", object.getString("name")); // 名稱
					// The cover field is always sent empty.
					params.put("cover", ""); // 大頭貼
					// The request goes on the application's shared queue, and its listener runs
					// later, possibly after this screen has begun finishing.
					MainApplication.instance.addToRequestQueue(
							UserRequests.loginFacebook(params, new ResponseListener() {

								@Override
								public void onResponse(Object result) {

									// A Profile result means login succeeded. An Integer 406 means
									// the email already has an account, which is then merged in
									// MergeActivity, unless this screen was closed meanwhile.
									if (result instanceof Profile) {
										Profile profile = (Profile) result;

										// The stored email, id and name are the values sent in
										// params, not values read from the returned profile.
										MainApplication.instance.setProfile(profile); // 設定使用者資料
										MainActivity.refreshNotifyBadge(); // 更新徽章
										MainApplication.instance.setLoginType(loginType);
										MainApplication.instance.setEmail(params.get("email"));
										MainApplication.instance.setId(params.get("facebook_id"));
										MainApplication.instance.setName(params.get("nickname"));
										finish(); // 關閉登入頁面

									} else if ((Integer) result == 406 && !isFinishing()) { // 406
										// 帳號合併
										Bundle bundle = new Bundle();
										bundle.putString("email", params.get("email"));
										bundle.putString("fb_id", params.get("facebook_id"));
										bundle.putString("nickname", params.get("nickname"));
										// Request code 4 ties this launch to onActivityResult,
										// which closes the login screen once MergeActivity
										// returns, whatever its result.
										startActivityForResult(new Intent(LoginActivity.this, MergeActivity.class).putExtras
												(bundle), 4, null);
									}
								}

								@Override
								public void onError(VolleyError error) {
									// Every network failure shows the same retry message.
									MessageDialog.show(LoginActivity.this,
											R.string.no_network_retry_again, Toast.LENGTH_SHORT);
								}
							}
					));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("LOGIN_DEBUG", e.getMessage());
				}
			}
		});
		Bundle parameters = new Bundle();
		// Limits the Graph reply to the three fields read in onCompleted.
		parameters.putString("fields", "id,name,email"); // 設定取得的資料
		request.setParameters(parameters);
		request.executeAsync();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Facebook SDK so its login result reaches the registered
		// callback; results with other request codes pass through it too.
		callbackManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 4) {
			finish(); // 結束自己
		}
	}

	/**
	 * 驗證輸入資料
	 */
	private void validateAndLogin() {
		// Picks one message per combination of empty fields, e.g. an email with no password gives
		// notify_edit2 if the email is well formed and notify_edit1 if not. Only two filled
		// fields, a valid email and a checked privacy box reach the presenter.
		if (Analytics.isEmpty(emailField) && Analytics.isEmpty(passwordField)) {
			loginNotifyText.setText(R.string.notify_edit1);
			emailNotifyIcon.setVisibility(View.VISIBLE);
			passwordNotifyIcon.setVisibility(View.VISIBLE);
		} else if (!Analytics.isEmpty(emailField) && Analytics.isEmpty(passwordField)) {
			if (Analytics.isValidEmail(emailField)) {
				loginNotifyText.setText(R.string.notify_edit2);
			} else {
				loginNotifyText.setText(R.string.notify_edit1); // 帳號格式錯誤
			}
		} else if (Analytics.isEmpty(emailField) && !Analytics.isEmpty(passwordField)) {
			loginNotifyText.setText(R.string.notify_edit3);
		} else if (!Analytics.isEmpty(emailField) && !Analytics.isEmpty(passwordField)) {
			if (Analytics.isValidEmail(emailField)) {
				if (privacyCheckBox.isChecked()) {
					// The password is encoded with PasswordEncoder before it leaves this screen;
					// showRegister encodes it the same way.
					presenter.login(emailField.getText().toString(),
							PasswordEncoder.encode(passwordField.getText().toString()));
				} else {
					showPrivacyDialog();
				}
			} else {
				loginNotifyText.setText(R.string.notify_edit3); // 帳號格式錯誤
			}
		}
	}

	/**
	 * 網址連結格式
	 */
	private class LinkSpan extends URLSpan {
		/**
		 * Replaces the default URLSpan click, which hands the URL to an external viewer, with
		 * opening it in WebViewActivity under the privacy title; a null URL does nothing.
		 */
		private LinkSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View widget) {
			String url = getURL();
			if (url != null) {
				startActivity(new Intent(LoginActivity.this, WebViewActivity.class)
						.putExtra("url", url)
						.putExtra("title", getString(R.string.privacy_toolbar_title))
				);
			}
		}
	}

	/**
	 * 設定隱私權聲名網址連結
	 */
	private void setupPrivacyLinks() {
		SpannableString spannableString = new SpannableString(
				privacyText.getText());
		// The offsets are character positions in the privacy text resource, e.g. 7 to 11 covers
		// characters 7 through 10. Editing that text means moving these numbers, and a text
		// shorter than 20 characters makes setSpan throw.
		spannableString.setSpan(new LinkSpan(getString(R.string.url_member_item2)),
				7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		spannableString.setSpan(new LinkSpan(getString(R.string.url_member_item3)),
				12, 20, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		// The same two ranges are also drawn gray.
		spannableString.setSpan(new ForegroundColorSpan(Color.GRAY),
				7, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.GRAY),
				12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		privacyText.setText(spannableString);
		// Without LinkMovementMethod the TextView would not pass taps to the link spans.
		privacyText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void showPrivacyDialog() {
		final MessageDialog dialog = new MessageDialog(
				this, R.string.dialog_privacy, R.string.dialog_positive);
		dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show(2);
	}

	/**
	 * ################ Listeners ################
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_forget_pass:  // 忘記密碼
				if (!Analytics.isEmpty(emailField)) {
					// Any typed email prefills the reset form, and bitmap=notLogin makes that
					// screen show the blurred screenshot.
					startActivity(new Intent(LoginActivity.this, ForgetPassActivity.class).putExtra("email",emailField.getText().toString()).putExtra("bitmap","notLogin"));
				}
				else startActivity(new Intent(LoginActivity.this, ForgetPassActivity.class).putExtra("bitmap","notLogin"));


				break;
			case R.id.btn_login_signUp: // Login
				validateAndLogin();
				break;
			case R.id.btn_fb_login: // FB Login
				if (privacyCheckBox.isChecked()) {
					// The email permission is requested because loginWithFacebook reads the email
					// field; as with email login, the privacy box must be checked first.
					LoginManager.getInstance().logInWithReadPermissions(
							LoginActivity.this, Arrays.asList("public_profile", "email"));
				} else {
					showPrivacyDialog();
				}
				break;
			case R.id.btn_skip_login:
				finish(); // 關閉自己
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.edit_email:
			case R.id.edit_password:
				// Either field losing focus checks the email, so leaving the password field while
				// the email is empty or malformed also shows notify_edit3 and the email icon.
				if (!hasFocus) { // 離開輸入去頁面
					Analytics.hideKeyboard(this, v); // 隱藏鍵盤

					// 檢查帳號格式
					if (!Analytics.isEmpty(emailField) && Analytics.isValidEmail(emailField)) {
						if (Analytics.isValidEmail(emailField)) {
							loginNotifyText.setText(""); // 清空提示
							emailNotifyIcon.setVisibility(View.GONE);
						}
					} else {
						loginNotifyText.setText(R.string.notify_edit3);
						emailNotifyIcon.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.layout_login: // 點空白處清空提示
				// Clears the message only when both fields are empty; otherwise it stays.
				if (Analytics.isEmpty(emailField) && Analytics.isEmpty(passwordField)) {
					loginNotifyText.setText("");
				}
				break;
		}
		// Returning false leaves the touch unconsumed, so normal touch handling continues.
		return false;
	}


	// ############ UI ############

	@Override
	public void showMessage(String message) {
		loginNotifyText.setText(message);
	}

	@Override
	public void showProgress() {
		if (progressDialog == null) {
			// Created on first use and reused after that; it is not user-cancelable, so only
			// hideProgress closes it.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.login));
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
	public void showRegister() {
		Bundle bundle = new Bundle();
		bundle.putString("email", emailField.getText().toString());
		// Sends the typed email and the password in the same encoded form that login uses.
		bundle.putString("pass", PasswordEncoder.encode(passwordField.getText().toString()));
		startActivity(new Intent().setClass(this, RegisterActivity.class).putExtras(bundle));
	}

}
