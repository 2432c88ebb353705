/*
 * Draws 27 letters in equal vertical slots and turns a touch or slide into one of them, which
 * scrolls the attached ListView to the first EaseUser item with that initial letter. setListView
 * must be called before any touch reaches the bar, because selectLetter reads the list on every
 * DOWN and MOVE.
 */
package com.hyphenate.chatuidemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldero.luolong.R;
import com.hyphenate.chatuidemo.domain.EaseUser;

/**
 * The letter bar beside a contact list: A-Z and "#" from top to bottom. Touching or sliding over
 * a letter scrolls the list to its first contact with that initial letter; a letter without
 * contacts leaves the list where it is.
 */
public class EaseSidebar extends View {
    /**
     * Drawing and hit testing both index this array, so its order fixes which slot shows and
     * selects each letter.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public EaseSidebar(Context context) {
        super(context);
        init();
    }

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(getResources().getColor(R.color.main_grad));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height. Its baseline sits at the slot bottom
        // minus half the spare space: with 20px slots and 14px text, letter 0 lands at y=17.
        float height = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - (height - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(getResources().getColor(R.color.main_bg));
                // Maps y to a slot. In a 540px view each slot is 20px, so y=105 gives
                // 105/540*27=5.25, which truncates to 5, "F". Sliding past either end is clamped
                // to "A" or "#".
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                selectLetter(LETTERS[index]);
                // Returning true on DOWN is what keeps the following MOVE and UP events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Scrolls the list to its first contact whose initial letter is letter. */
    private void selectLetter(String letter) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Only the first matching item counts, and items that are not EaseUser are skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof EaseUser && letter.equals(((EaseUser) item).getInitialLetter())) {
                listView.setSelection(i);
                return;
            }
        }
    }
}
