package com.eldero.cs.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a money field to at most two decimals as it is typed, and turns a leading "." into "0.".
 * Subclasses call super.afterTextChanged first.
 */
public class NumberTwoWatcher implements TextWatcher {
    protected EditText edit;

    public NumberTwoWatcher(EditText edit) {
        this.edit = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.startsWith(".")) {
            // 只输了小数点时补一个 0
            s.insert(0, "0");
            return;
        }
        int dot = text.indexOf('.');
        if (dot >= 0 && text.length() - dot - 1 > 2) {
            // 小数点后只留两位
            s.delete(dot + 3, text.length());
        }
    }
}
