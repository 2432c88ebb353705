/*
 * Wraps one content view and turns vertical drags at its edges into pull-down-to-refresh and
 * pull-up-to-load gestures. dispatchTouchEvent sees each event before the children do. Once
 * tryStart takes over a drag, the child is sent a cancel and later events go to onPull, which
 * moves the content and steps the state through setState. setState alone shows and hides the
 * header and footer lines. The listener fires once, on release past triggerHeight, and the layout
 * then stays in Refreshing or Loading until finishRefresh or finishLoadmore brings the content
 * back and the state back to None.
 */
package com.eldero.cs.smart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldero.cs.smart.api.RefreshLayout;
import com.eldero.cs.smart.constant.RefreshState;
import com.eldero.cs.smart.listener.OnLoadmoreListener;
import com.eldero.cs.smart.listener.OnRefreshListener;
import com.eldero.luolong.R;

/**
 * 包住一个内容控件（RecyclerView、ScrollView 等）的下拉刷新、上拉加载容器。
 * 内容已到顶时下拉、松手超过触发距离即刷新；内容已到底时上拉即加载更多。
 * 刷新、加载期间在顶部、底部显示一行文字，直到页面调用 finishRefresh / finishLoadmore。
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /** 页面自己提示刷新（如旋转图标）并马上结束：下拉刷新时不显示自带的头部文字 */
    public boolean isFast = false;

    /**
     * Only tryStart reads this, so turning it off does not stop a pull that has already started.
     */
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    /**
     * When false, moveContent turns downward offsets into 0. The header text still shows, now over
     * content that has not moved.
     */
    private boolean enableTranslation = true;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    /**
     * Single source of truth: dispatchTouchEvent routes events by it, setState keeps the header
     * and footer in step with it, and isRefreshing and isLoading read it.
     */
    private RefreshState state = RefreshState.None;

    private final TextView header;
    private final TextView footer;
    /**
     * Minimum drag in pixels before a pull starts, so taps and small jitters still reach the
     * content.
     */
    private final int touchSlop;
    /**
     * Three jobs: it is the height of the header and footer lines, the damped offset at which a
     * release triggers, and the offset the content rests at while refreshing or loading. A drag is
     * capped at three times this value.
     */
    private final int triggerHeight;
    /**
     * Set on ACTION_DOWN and set again when a pull starts, so pull offsets count from where the
     * pull began.
     */
    private float downY;

    /**
     * Kept as one instance so that both finishRefresh overloads can cancel a pending delayed
     * finish with removeCallbacks.
     */
    private final Runnable finishRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            finishRefresh();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerHeight = getResources().getDimensionPixelSize(R.dimen.smart_height);
        // Created here but added as children only in onFinishInflate, after the inflated content.
        header = makeLine(context);
        footer = makeLine(context);
    }

    private TextView makeLine(Context context) {
        TextView line = new TextView(context);
        line.setGravity(Gravity.CENTER);
        line.setTextColor(getResources().getColor(R.color.smart_text));
        line.setTextSize(14);
        // Starts hidden; only setState makes it visible.
        line.setVisibility(View.GONE);
        return line;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 头部、尾部放在内容之后，盖在内容的上沿、下沿
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.TOP));
        // onFinishInflate runs only when the layout is inflated from XML, so a layout built in
        // code never gets these two lines attached.
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight, Gravity.BOTTOM));
    }

    /** 第一个不是头部、尾部的子控件 */
    private View getContent() {
        // Returns the first child that is neither header nor footer. It returns null when only
        // those two are present; tryStart then treats the content as being at both edges, and
        // moveContent does nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /**
     * 在分发前先看手势：开始下拉或上拉后，取消内容控件手里的触摸，之后的事件都由这里处理。
     * 不用 onInterceptTouchEvent，因为内容控件可能已经要求父控件不拦截。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // downY is recorded on every ACTION_DOWN, even while refreshing, but tryStart only acts
        // when the state is None.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE && tryStart(ev)) {
            // A copy is cancelled, so the original event stays unchanged. The child drops its
            // pressed state and scroll. The move that started the pull is consumed without moving
            // the content, so movement begins with the next event.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        // While a drag is in progress, every event, including the final UP or CANCEL, goes to
        // onPull and never reaches the children. In Refreshing and Loading, events reach the
        // children as normal.
        if (state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh
                || state == RefreshState.PullToUpLoad || state == RefreshState.ReleaseToLoad) {
            onPull(ev);
            return true;
        }
        // 没有子控件接手按下时也要收到后续事件
        return super.dispatchTouchEvent(ev) || action == MotionEvent.ACTION_DOWN;
    }

    /** 空闲时：内容已到顶且向下拖超过 touchSlop 开始下拉；内容已到底且向上拖开始上拉 */
    private boolean tryStart(MotionEvent ev) {
        // Only one pull at a time: no new pull can start while dragging, refreshing or loading.
        if (state != RefreshState.None) {
            return false;
        }
        // A positive dy means the finger moved down. canScrollVertically(-1) being false means the
        // content is at its top. Example: touchSlop 8, finger 12 px below downY, list at top,
        // refresh enabled, so the pull starts.
        float dy = ev.getY() - downY;
        View content = getContent();
        if (dy > touchSlop && enableRefresh && (content == null || !content.canScrollVertically(-1))) {
            // Resetting downY makes the first onPull offset start at zero rather than jump by the
            // slop.
            downY = ev.getY();
            setState(RefreshState.PullDownToRefresh);
            return true;
        }
        // Mirror case: an upward drag past the slop while the content cannot scroll further down
        // starts a load-more pull.
        if (dy < -touchSlop && enableLoadmore && (content == null || !content.canScrollVertically(1))) {
            downY = ev.getY();
            setState(RefreshState.PullToUpLoad);
            return true;
        }
        return false;
    }

    private void onPull(MotionEvent ev) {
        // The direction comes from the state rather than the event, so a downward pull stays
        // downward even if the finger moves back above its start.
        boolean pullDown = state == RefreshState.PullDownToRefresh || state == RefreshState.ReleaseToRefresh;
        // 阻尼：内容只移动手指距离的一半
        float offset = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pullDown) {
                    // Clamped to [0, 3 × triggerHeight]. Example with triggerHeight 60: finger 150
                    // px down gives offset 75 ≥ 60, so ReleaseToRefresh; finger 500 px down gives
                    // 250, clamped to 180. Moving back above the start clamps to 0 but does not
                    // end the pull.
                    offset = Math.max(0, Math.min(offset, triggerHeight * 3));
                    setState(offset >= triggerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                } else {
                    // Mirror of the downward case: the offset stays in [-180, 0] when
                    // triggerHeight is 60, and going past -60 gives ReleaseToLoad.
                    offset = Math.min(0, Math.max(offset, -triggerHeight * 3));
                    setState(-offset >= triggerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullToUpLoad);
                }
                moveContent(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 只有松手才触发，手势被取消时直接复位
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // The state is set before the listener is called, so isRefreshing() is already
                // true inside onRefresh, and finishRefresh can be called from there. The content
                // rests at triggerHeight so the header line stays uncovered.
                if (up && state == RefreshState.ReleaseToRefresh) {
                    setState(RefreshState.Refreshing);
                    moveContent(triggerHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                } else if (up && state == RefreshState.ReleaseToLoad) {
                    setState(RefreshState.Loading);
                    // A negative offset lifts the content so the footer line at the bottom shows
                    // through.
                    moveContent(-triggerHeight);
                    if (loadmoreListener != null) {
                        loadmoreListener.onLoadmore(this);
                    }
                } else {
                    // Reached on release below the trigger distance and on any cancel. Both lines
                    // hide and the content returns to place.
                    setState(RefreshState.None);
                    moveContent(0);
                }
                break;
        }
    }

    /** 下拉时只有开启了内容跟随才移动内容；上拉时内容总是上移让出尾部 */
    private void moveContent(float offset) {
        View content = getContent();
        if (content == null) {
            return;
        }
        // With translation off, only upward offsets are applied.
        if (offset > 0 && !enableTranslation) {
            offset = 0;
        }
        content.setTranslationY(offset);
    }

    private void setState(RefreshState newState) {
        state = newState;
        // Both lines are hidden first, so at most one is ever visible, and None leaves both
        // hidden.
        header.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        switch (newState) {
            case PullDownToRefresh:
                showLine(header, R.string.smart_pull);
                break;
            case ReleaseToRefresh:
                showLine(header, R.string.smart_release);
                break;
            case Refreshing:
                showLine(header, R.string.smart_refreshing);
                break;
            case PullToUpLoad:
                showLine(footer, R.string.smart_pullup);
                break;
            case ReleaseToLoad:
                showLine(footer, R.string.smart_releaseup);
                break;
            case Loading:
                showLine(footer, R.string.smart_loading);
                break;
            default:
                break;
        }
    }

    private void showLine(TextView line, int text) {
        // isFast hides the header in all three header states; the footer is never affected.
        if (line == header && isFast) {
            return;
        }
        line.setText(text);
        line.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEnableHeaderTranslationContent(boolean enable) {
        enableTranslation = enable;
    }

    @Override
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    @Override
    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public boolean isRefreshing() {
        // True only after a release has triggered, not while the user is still dragging.
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    @Override
    public void finishRefresh() {
        // Cancels any pending delayed finish so it cannot fire later. Has no effect unless the
        // state is Refreshing.
        removeCallbacks(finishRefreshRunnable);
        if (state == RefreshState.Refreshing) {
            setState(RefreshState.None);
            moveContent(0);
        }
    }

    @Override
    public void finishRefresh(int delayed) {
        removeCallbacks(finishRefreshRunnable);
        // Replaces any pending delayed finish. The Refreshing check happens when it runs, not when
        // it is posted. Example: finishRefresh(500) followed by finishRefresh(1000) finishes once,
        // 1000 ms after the second call.
        postDelayed(finishRefreshRunnable, delayed);
    }

    @Override
    public void finishLoadmore() {
        // Has no effect unless the state is Loading.
        if (state == RefreshState.Loading) {
            setState(RefreshState.None);
            moveContent(0);
        }
    }
}
