/*
 * Vertical wheel picker made of VISIBLE_ITEMS child views that the adapter creates once and then
 * rebinds in place whenever currentItem changes, so views never move and there is no scroll
 * animation. Touch handling turns vertical drag distance into whole-item steps and fling velocity
 * into extra steps, and a tap on a child selects that position. Every change goes through
 * setCurrentItem, which clamps, rebinds the children and fires the changing listeners, while the
 * scroll listeners bracket each drag or tap. setViewAdapter must be called before setCurrentItem
 * or any drag, since both use the adapter.
 */
package com.eldero.luolong.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.eldero.luolong.R;
import com.eldero.luolong.views.wheel.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;

/**
 * 竖直滚轮选择控件：显示当前项及其上下各两项，当前项居中。
 * 上下拖动或快速滑动按整项移动当前项，点击显示的某一项使其成为当前项。
 * 每个显示的项的 id 为 R.id.wheel_item（空位没有 id，也不显示）。
 */
public class WheelView extends LinearLayout {
	/** 显示的项数，当前项在正中 */
	private static final int VISIBLE_ITEMS = 5;
	/** 快速滑动时，按松手速度在此时长(秒)内走过的整项数再多走几项 */
	private static final float FLING_TIME = 0.15f;

	private AbstractWheelTextAdapter adapter;
	/**
	 * Adapter index of the centre item, clamped to 0..count-1 whenever an adapter is set.
	 */
	private int currentItem = 0;
	/**
	 * Fixed pixel height of every item; it is also the drag step and the spacing of the centre
	 * lines.
	 */
	private int itemHeight;

	private ArrayList<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private int touchSlop;
	private int minFlingVelocity;
	/**
	 * Obtained on the first event of a gesture and recycled when it ends.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * Y at touch-down or at the last whole-item step, not at the last event; drag distance is
	 * measured from it.
	 */
	private float lastY;
	private boolean dragging;
	private Paint linePaint;

	private OnClickListener itemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 点击也算一次滚动：先开始，再改变，最后结束
			notifyScrollingStarted();
			// Child 0 sits two items above the centre, so tapping child 4 with currentItem 10
			// selects 12; tapping the centre child changes nothing but still fires started and
			// finished.
			setCurrentItem(currentItem - VISIBLE_ITEMS / 2 + indexOfChild(v));
			notifyScrollingFinished();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		itemHeight = getResources().getDimensionPixelSize(R.dimen.wheel_item_height);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(R.color.main_grad));
		// A stroke of one density unit, so the lines are 1dp thick.
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setWheelBackground(int colorRes) {
		setBackgroundResource(colorRes);
	}

	/**
	 * 换一个适配器并重建显示的项。当前项保留，超出新列表时取最后一项，不通知监听。
	 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		// Clamped to the new size; an empty adapter gives max(0, -1) = 0.
		currentItem = Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
		// With no children, updateItems creates fresh views from the new adapter instead of
		// rebinding views made by the old one.
		removeAllViews();
		updateItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时取最近的一端；与原值不同时通知 OnWheelChangedListener。
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		// An empty adapter ignores the call and leaves currentItem unchanged.
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		// Returning early on an equal index means listeners only hear real changes, and a drag
		// pushing past either end fires nothing.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		// Children are rebound before listeners run, so a listener reading the wheel sees the new
		// items.
		updateItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	/**
	 * 让每个位置显示对应的项：第一次由适配器新建，之后复用同一个 View。
	 */
	private void updateItems() {
		// No children means first use or a new adapter, so views are created; otherwise each child
		// is passed back as convertView.
		boolean create = getChildCount() == 0;
		int count = adapter.getItemsCount();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			// Positions run from currentItem-2 to currentItem+2; currentItem 0 gives -2..2, whose
			// first two slots are empty.
			int index = currentItem - VISIBLE_ITEMS / 2 + i;
			View item = adapter.getItem(index, create ? null : getChildAt(i), this);
			boolean shown = index >= 0 && index < count;
			// Empty slots stay in place as INVISIBLE, so the current item remains in the middle.
			item.setId(shown ? R.id.wheel_item : View.NO_ID);
			item.setVisibility(shown ? VISIBLE : INVISIBLE);
			if (create) {
				item.setOnClickListener(itemClick);
				addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
			}
		}
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent sees every event, including those a child consumes, so the velocity
		// history is complete when the wheel takes over mid-gesture.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			velocityTracker.clear();
		}
		velocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 按下时交给各项(点击)，竖直移动超过 touchSlop 后由滚轮接管拖动。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepting sends ACTION_CANCEL to the child that got the down, so once the finger
			// moves past touchSlop the tap's click does not fire.
			if (Math.abs(ev.getY() - lastY) > touchSlop) {
				startDrag();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reached when a child handled the whole gesture, such as a tap.
			recycleTracker();
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Starts a drag when events come here directly, i.e. when no child took the down.
			if (!dragging && Math.abs(ev.getY() - lastY) > touchSlop) {
				startDrag();
			}
			if (dragging) {
				// 向下拖一项高度，当前项往前移一项
				int steps = (int) ((ev.getY() - lastY) / itemHeight);
				if (steps != 0) {
					lastY += steps * itemHeight;
					setCurrentItem(currentItem - steps);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity in px per second, positive downward: 2000 px/s * 0.15 s / 40 px = 7.5,
				// truncated to 7 more items back.
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					setCurrentItem(currentItem - (int) (velocity * FLING_TIME / itemHeight));
				}
				dragging = false;
				notifyScrollingFinished();
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				notifyScrollingFinished();
			}
			recycleTracker();
			break;
		}
		return true;
	}

	private void startDrag() {
		dragging = true;
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over the rest of the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		notifyScrollingStarted();
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * 在当前项上下各画一条线。
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The lines bracket the middle slot; with 5 items its top lies 2 item heights below the
		// top padding.
		float top = getPaddingTop() + itemHeight * (VISIBLE_ITEMS / 2);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}
