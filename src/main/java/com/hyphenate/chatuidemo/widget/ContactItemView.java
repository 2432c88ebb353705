package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * One entry row of the contact pages (e.g. "通讯录好友", "扫一扫" on the add-friend page): a
 * horizontal, clickable row whose icon and label are its children in the layout. Callers only
 * set click listeners on it.
 */
public class ContactItemView extends LinearLayout {

    public ContactItemView(Context context) {
        super(context);
        init();
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
    }
}
