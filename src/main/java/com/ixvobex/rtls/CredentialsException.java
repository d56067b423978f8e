package com.ixvobex.rtls;

import android.content.Intent;

class CredentialsException extends VolleyError2 {

  private Intent intent;

  public CredentialsException() {
  }

  public CredentialsException(NetworkResponse2 response) {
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
