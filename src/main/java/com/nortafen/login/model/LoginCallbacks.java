package com.nortafen.login.model;

public interface LoginCallbacks {
    interface TextListener {
        public void showText(String nickname);

        public void showProgress();

        public void hideProgress();
    }

    interface ProfileListener {
        public void showMessage(String status);

        public void showProgress();

        public void hideProgress();

        public void showDone();
    }

    interface StatusListener {
        public void showStatus(String status);

        public void showProgress();

        public void hideProgress();
    }

    interface LoginListener {
        public void showResult(String message, boolean isSuccess);

        public void showError(String message);

        public void showProgress();

        public void hideProgress();
    }
}
