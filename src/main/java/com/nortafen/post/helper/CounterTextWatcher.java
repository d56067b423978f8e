package com.nortafen.post.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Shows the length of the watched text against its limit, e.g. "5/20", in the counter view.
 */
public class CounterTextWatcher implements TextWatcher {
    private TextView counter;
    private int max;

    public CounterTextWatcher(TextView counter, int max) {
        this.counter = counter;
        this.max = max;
        counter.setText("0/" + max);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        counter.setText(s.length() + "/" + max);
    }
}
