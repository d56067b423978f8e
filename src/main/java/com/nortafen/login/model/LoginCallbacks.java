/*
 * Declares four nested view interfaces, each with showProgress and hideProgress plus a way to
 * display text. RegisterView's showResult also carries a success flag, and LoginView can show the
 * register screen.
 */
package com.nortafen.login.model;

public interface LoginCallbacks {
    interface ForgotPasswordView {
        public void showText(String message);

        public void showProgress();

        public void hideProgress();
    }

    interface LoginView {
        public void showMessage(String message);

        public void showProgress();

        public void hideProgress();

        public void showRegister();
    }

    interface MergeView {
        public void showStatus(String status);

        public void showProgress();

        public void hideProgress();
    }

    interface RegisterView {
        public void showResult(String message, boolean isSuccess);

        public void showMessage(String message);

        public void showProgress();

        public void hideProgress();
    }
}
