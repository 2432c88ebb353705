package com.eldero.luolong.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 空间和朋友圈页面布局里的 ScrollView（zone_scroll、quan_scroll）。页面只把它注入为字段，
 * 不调用它的任何方法；列表在 RecyclerView 里滚动，标题栏渐变靠的是 RecyclerView 的 dy。
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
