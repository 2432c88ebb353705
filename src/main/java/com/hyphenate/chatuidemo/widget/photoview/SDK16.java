/*
 * Runs r on the view's next animation frame via an API 16 call.
 */
package com.hyphenate.chatuidemo.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
