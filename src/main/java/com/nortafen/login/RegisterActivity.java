/*
 * Collects a nickname to finish signing up an account whose email and password arrive in the
 * launching intent. The send button first asks RegisterPresenter whether the nickname is taken.
 * The presenter answers through showResult, and a free nickname there immediately starts the
 * register call with the stored email and password. The presenter reports the outcome through
 * showMessage, whose dialog button leaves for LoginActivity, as the skip button does. Progress
 * calls from the presenter reuse one dialog created on first use.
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
import com.nortafen.login.presenter.RegisterPresenter;
import com.nortafen.util.Analytics;
import com.nortafen.util.MessageDialog;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener,
  LoginCallbacks.RegisterView {

  private EditText nicknameField;
  private ImageView nicknameIcon;
  private TextView nicknameStatusText;
  private Button sendButton, skipButton;
  private ImageButton finishButton;
  private ProgressDialog progressDialog;
  private RegisterPresenter presenter;

  /**
   * Copied from the launching intent's "email" and "pass" extras in onCreate and sent unchanged,
   * together with the nickname, when registration runs.
   */
  private String email, password;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);

    // The starting intent must carry extras, because getExtras returns null when it has none.
    Bundle bundle = getIntent().getExtras();
    email = bundle.getString("email");
    password = bundle.getString("pass");

    initViews();

    presenter = new RegisterPresenter(getBaseContext(), this);
  }

  private void initViews() {
    finishButton = (ImageButton) findViewById(R.id.btn_toolbar_finish);
    sendButton = (Button) findViewById(R.id.btn_send);
    skipButton = (Button) findViewById(R.id.btn_skip_register);
    nicknameField = (EditText) findViewById(R.id.edit_nickname);
    nicknameIcon = (ImageView) findViewById(R.id.img_nickname_notify);
    nicknameStatusText = (TextView) findViewById(R.id.txt_nickname_notify);

    finishButton.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    skipButton.setOnClickListener(this);
    nicknameField.setOnFocusChangeListener(this);
  }

  private void submitNickname() {
    // An empty field is rejected locally with a hint, and no network request is made.
    if (Analytics.isEmpty(nicknameField)) {
      nicknameStatusText.setText(R.string.text_notify_nickname1);
    } else {
      presenter.checkNickname(nicknameField.getText().toString());
    }
  }

  private void goToLogin() {
    // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in the back stack and drops the
    // activities above it; the "finish" extra is handed to LoginActivity.
    startActivity(new Intent()
      .setClass(RegisterActivity.this, LoginActivity.class)
      .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      .putExtra("finish", true));
    // This screen is also finished explicitly, so it is gone even when no LoginActivity was below
    // it.
    finish();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_toolbar_finish: {
        // The toolbar button closes this screen without registering.
        finish();
      } break;

      case R.id.btn_send: {
        submitNickname();
      } break;

      case R.id.btn_skip_register: {
        goToLogin();
      } break;
    }
  }

  @Override
  public void onFocusChange(View view, boolean focused) {
    if (view.getId() == R.id.edit_nickname) {
      // Only losing focus hides the keyboard; gaining focus leaves it as it is.
      if (!focused) {
        Analytics.hideKeyboard(this, view);
      }
    }
  }

  @Override
  public void showResult(String resultMessage, boolean enable) {
    nicknameStatusText.setText(resultMessage);
    // True means the nickname is free. For example, when checkNickname receives "0" it calls
    // showResult("", true), which clears the status text, shows the done icon and starts
    // registration right away.
    if (enable) {
      nicknameIcon.setImageResource(R.drawable.ic_done_24dp);
      presenter.register(email, password, nicknameField.getText().toString());
    } else {
      nicknameIcon.setImageResource(R.drawable.notify_circle);
    }
    nicknameIcon.setVisibility(View.VISIBLE);
  }

  @Override
  public void showProgress() {
    if (progressDialog == null) {
      // Created once and made non-cancelable, so the user cannot dismiss it during a request;
      // later calls show the same instance again.
      progressDialog = ProgressDialog.show(this, "", getString(R.string.register));
      progressDialog.setCancelable(false);
    } else {
      progressDialog.show();
    }
  }

  @Override
  public void hideProgress() {
    if (progressDialog != null) {
      // cancel hides the dialog but keeps the reference, which showProgress relies on to reuse it.
      progressDialog.cancel();
    }
  }

  @Override
  public void showMessage(String message) {
    // RegisterPresenter sends both its success text and its failure text here, and either way the
    // positive button leads back to login.
    final MessageDialog dialog = new MessageDialog(this, message, R.string.dialog_positive);
    dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        goToLogin();
      }
    });
    dialog.show(2);
  }
}
