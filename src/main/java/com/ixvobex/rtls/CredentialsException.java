/*
 * A Volley error for credential failures; getMessage returns a fixed re-enter prompt when an
 * intent is held, otherwise Volley's own message.
 */
package com.ixvobex.rtls;

import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

class CredentialsException extends VolleyError {

  private Intent intent;

  public CredentialsException() {
  }

  public CredentialsException(NetworkResponse response) {
    super(response);
  }

  @Override
  public String getMessage() {
    if (intent != null) {
      return "User needs to (re)enter credentials.";
    }
    return super.getMessage();
  }

}
