/*
 * Maps emoji text codes to drawables in one table. getEmojicons builds menu entries from that
 * table, and getSmiledText scans a text for each code and lays image spans over it. The characters
 * themselves are kept, so the underlying string still holds the codes.
 */
package com.hyphenate.chatuidemo.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.eldero.luolong.R;
import com.hyphenate.chatuidemo.domain.EaseEmojicon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字表情：消息里的 "[):]" 这样的文字显示成对应的图。
 */
public class EaseSmileUtils {
    /**
     * Insertion order fixes both the menu order and the order in which codes are matched.
     */
    private static final Map<String, Integer> emoticons = new LinkedHashMap<>();

    static {
        emoticons.put("[):]", R.drawable.chatui_emoji1);
        emoticons.put("[:D]", R.drawable.chatui_emoji2);
        emoticons.put("[;)]", R.drawable.chatui_emoji3);
        emoticons.put("[:-o]", R.drawable.chatui_emoji4);
        emoticons.put("[:p]", R.drawable.chatui_emoji5);
        emoticons.put("[:(]", R.drawable.chatui_emoji6);
    }

    /**
     * 输入菜单里的表情，按上面的顺序
     */
    public static List<EaseEmojicon> getEmojicons() {
        List<EaseEmojicon> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
            list.add(new EaseEmojicon(entry.getValue(), entry.getKey()));
        }
        return list;
    }

    /**
     * 把文字里的表情换成图，其余文字不变
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        String s = text.toString();
        int size = context.getResources().getDimensionPixelSize(R.dimen.chatui_emoji_size);
        for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
            String key = entry.getKey();
            // Each code is searched in the plain string. After a hit, the search resumes at the
            // hit's end. Example: "[:D][:D]" gives hits at 0 and 4.
            int start = s.indexOf(key);
            while (start >= 0) {
                int end = start + key.length();
                // 已经是图的不再换
                if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
                    Drawable drawable = ContextCompat.getDrawable(context, entry.getValue());
                    // Bounds must be set for the ImageSpan to draw. Every emoji becomes a square
                    // of chatui_emoji_size pixels, whatever the drawable's own size.
                    drawable.setBounds(0, 0, size, size);
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the code out of
                    // the image span.
                    spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = s.indexOf(key, end);
            }
        }
        return spannable;
    }
}
