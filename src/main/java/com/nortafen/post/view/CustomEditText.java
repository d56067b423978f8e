package com.nortafen.post.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    Context context;
    private BackListener backListener;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Runs before the input method sees the key, so onBack fires even while the keyboard is open,
     * once a press, when the key comes up; returning false keeps normal back handling.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backListener != null) backListener.onBack();
        }
        return false;
    }

    public void setBackListener(BackListener backListener) { //指向一個方法的對象
        this.backListener = backListener;
    }

    public interface BackListener {
        void onBack();
    }
}
