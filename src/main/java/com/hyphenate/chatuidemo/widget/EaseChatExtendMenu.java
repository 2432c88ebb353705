/*
 * A grid whose cells each carry a name, an icon, an id and a listener. registerMenuItem collects
 * items, and they appear only once init sets the adapter. A tap looks up the item by grid position
 * and calls that item's listener with its id, so several items can share one listener and tell
 * each other apart by id. onMeasure makes the grid as tall as its content, so it can sit inside a
 * layout without scrolling.
 */
package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.luolong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入菜单“＋”下面的扩展菜单：一格一项（图标、名字），点了把项的 id 交给它的监听。
 */
public class EaseChatExtendMenu extends GridView {

    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    /**
     * Registration order is display order, since grid positions index this list directly.
     */
    private final List<MenuItem> items = new ArrayList<>();

    public EaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = items.get(position);
                // The listener is stored as given, so an item registered with a null listener
                // throws here when tapped.
                item.listener.onClick(item.id, view);
            }
        });
    }

    /**
     * 加一项；要在 init 之前加
     */
    public void registerMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        MenuItem item = new MenuItem();
        item.name = nameRes;
        item.image = drawableRes;
        item.id = itemId;
        item.listener = listener;
        items.add(item);
    }

    /**
     * 用已加的项建菜单
     */
    public void init() {
        setAdapter(new ItemAdapter());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 所有行都显示，不滚动
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * name is a string resource id and image is a drawable resource id. Both are resolved only in
     * getView.
     */
    private static class MenuItem {
        int name;
        int image;
        int id;
        EaseChatExtendMenuItemClickListener listener;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.chatui_extend_item, null);
            }
            // Recycled cells are rebound from the item at this position on every call.
            MenuItem item = items.get(position);
            ((ImageView) convertView.findViewById(R.id.chatextend_image)).setImageResource(item.image);
            ((TextView) convertView.findViewById(R.id.chatextend_name)).setText(item.name);
            return convertView;
        }
    }
}
