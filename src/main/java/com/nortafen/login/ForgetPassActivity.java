/*
 * Screen where the user asks for a password-reset email. It prefills the email field from the
 * launching intent and can show a blurred screenshot behind the form. A valid address goes to
 * ForgotPasswordPresenter, which reports back through the ForgotPasswordView callbacks that drive
 * the progress dialog and the result message.
 */
package com.nortafen.login;

import android.app.ProgressDialog;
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
import com.nortafen.login.presenter.ForgotPasswordPresenter;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;
import com.nortafen.util.screen.ScreenCapture;

public class ForgetPassActivity extends AppCompatActivity implements View.OnClickListener,View.OnFocusChangeListener,
		LoginCallbacks.ForgotPasswordView {
	private ForgotPasswordPresenter presenter;
	private ProgressDialog progressDialog;

	private EditText emailField;
	private TextView notifyText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);
		Bundle bundle = this.getIntent().getExtras();
		ImageView blurImage = (ImageView) findViewById(R.id.blurimage);
		// The blurred background appears only when the bitmap extra equals notLogin, as
		// LoginActivity sends it; any exception in this block is caught and ignored, and the
		// presenter below is still created.
		try {
			if(bundle.getString("email")!=null)
			{
				setupViews(bundle.getString("email"));
				if(this.getIntent().getStringExtra("bitmap").equals("notLogin")) ScreenCapture.showBlurred(ScreenCapture.screenshot, blurImage, 30.0F);
			}
			else{
				setupViews("");
				if(this.getIntent().getStringExtra("bitmap").equals("notLogin")) ScreenCapture.showBlurred(ScreenCapture.screenshot, blurImage, 30.0F);
			}
		}catch(Exception e){}
		presenter = new ForgotPasswordPresenter(this.getBaseContext(),this);
	}

	/**
	 * Each view lookup is null-checked so a layout without that view does not crash; the close and
	 * send buttons route their clicks to onClick.
	 */
	private void setupViews(String email) {

		ImageButton closeButton = (ImageButton) findViewById(R.id.btn_toolbar_finish);
		Button sendButton = (Button)findViewById(R.id.btn_send);

		if (closeButton != null) {
			closeButton.setOnClickListener(this);
		}

		if (sendButton != null) {
			sendButton.setOnClickListener(this);
		}

		emailField = (EditText)findViewById(R.id.edit_forget_email);
		if (emailField != null) {
			emailField.setText(email);
			emailField.setOnFocusChangeListener(this);
		}
		notifyText = (TextView)findViewById(R.id.txt_forgetPass_notify);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_toolbar_finish:
				finish(); // 關閉頁面
				break;

			case R.id.btn_send:
				// The keyboard is hidden first, whether or not validation then passes.
				Analytics.hideKeyboard(this, v);

				// 判斷輸入是否有值
				if (!Analytics.isEmpty(emailField) ) {
					// 判斷帳號格式正確性
					if (Analytics.isValidEmail(emailField)) {
						// Reached only when the field is non-empty and passes isValidEmail; an
						// empty field shows notify_edit4 and a malformed address shows
						// notify_edit3.
						presenter.sendResetEmail(emailField.getText().toString()); // 送出重設密碼信
					} else {
						// 帳號格式錯誤
						notifyText.setText(R.string.notify_edit3);
					}
				} else {
					notifyText.setText(R.string.notify_edit4);

				}
				break;

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.edit_forget_email:

				if (!hasFocus) {
					Analytics.hideKeyboard(this, v); // 隱藏鍵盤
				}
				break;
		}
	}




	@Override
	public void showProgress() {
		// The dialog is created on first use and reused afterwards; it is not user-cancelable, so
		// only hideProgress closes it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.sending));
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
	public void showText(String message) {
		// The positive button only dismisses the dialog, and the activity stays open. The listener
		// can capture dialog because the variable is never reassigned.
		MessageDialog dialog = new MessageDialog(this, message, R.string.dialog_positive);
		dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show(2);
	}
}
