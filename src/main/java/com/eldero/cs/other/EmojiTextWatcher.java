package com.eldero.cs.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes emoji (characters outside the basic plane, and the dingbat and symbol block) from the
 * text of edit as they are typed. Subclasses call super.afterTextChanged first.
 */
public class EmojiTextWatcher implements TextWatcher {
    protected EditText edit;

    public EmojiTextWatcher(EditText edit) {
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
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                s.delete(i, i + 1);
            } else {
                i++;
            }
        }
    }
}
