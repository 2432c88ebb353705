/*
 * Transparent overlay that turns touches into camera commands. A release near the press point
 * counts as a tap: it draws a focus square there and calls handleFocus. Once a second finger
 * lands, the gesture becomes a zoom, and each change in finger spacing of zoomStep triggers one
 * handleZoom call. A posted runnable clears the square one second after the last tap.
 */
package com.eldero.luolong.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 盖在相机预览上的透明层：单指点击是对焦，双指张开或捏合是变焦，对焦的位置画一个方框，一秒后消失。
 */
public class CameraView extends View {

	/**
	 * 触摸的回调
	 */
	public interface OnViewTouchListener {
		/**
		 * 点击 (x, y) 处对焦
		 */
		void handleFocus(float x, float y);

		/**
		 * 变焦，zoom 为 true 时放大
		 */
		void handleZoom(boolean zoom);
	}

	// 对焦框显示的时间
	private static final int FOCUS_SHOW_TIME = 1000;

	private OnViewTouchListener listener;
	private Paint paint;
	// 对焦框的半边长
	private float focusSize;
	// 两指移动多远算一次变焦
	private float zoomStep;
	private PointF focusPoint;

	// 按下的位置，抬起时离得不远才算点击
	private float downX;
	private float downY;
	private boolean isZooming;
	// 上一次变焦时两指的距离
	private float lastSpacing;
	private int touchSlop;

	private Runnable hideFocus = new Runnable() {
		@Override
		public void run() {
			focusPoint = null;
			invalidate();
		}
	};

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		focusSize = 36 * density;
		zoomStep = 20 * density;
		// System touch slop; a release within this distance on both axes counts as a tap.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GREEN);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
	}

	public void setOnViewTouchListener(OnViewTouchListener listener) {
		this.listener = listener;
	}

	/**
	 * 不再接收触摸回调，界面销毁时调用
	 */
	public void removeOnZoomListener() {
		listener = null;
		// Also cancels the pending hide, so it no longer fires after this call.
		removeCallbacks(hideFocus);
	}

	/**
	 * 在 point 处显示对焦框
	 */
	public void setFoucsPoint(PointF point) {
		focusPoint = point;
		// Restarting the timer on each tap keeps a new square visible for the full second.
		removeCallbacks(hideFocus);
		postDelayed(hideFocus, FOCUS_SHOW_TIME);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			// Reset on each new gesture, so an earlier pinch does not block the next tap.
			isZooming = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a zoom; a third finger does not reset lastSpacing.
			if (event.getPointerCount() == 2) {
				isZooming = true;
				lastSpacing = getSpacing(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isZooming && event.getPointerCount() >= 2) {
				float spacing = getSpacing(event);
				// A pinch change of 20 dp (60 px at density 3) gives one call, and lastSpacing
				// then moves to the new spacing.
				if (Math.abs(spacing - lastSpacing) >= zoomStep) {
					if (listener != null) {
						listener.handleZoom(spacing > lastSpacing);
					}
					lastSpacing = spacing;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// isZooming stays true until the next ACTION_DOWN, so lifting fingers after a pinch
			// never focuses.
			if (!isZooming && Math.abs(event.getX() - downX) < touchSlop
					&& Math.abs(event.getY() - downY) < touchSlop) {
				setFoucsPoint(new PointF(event.getX(), event.getY()));
				if (listener != null) {
					listener.handleFocus(event.getX(), event.getY());
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private float getSpacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (focusPoint != null) {
			canvas.drawRect(focusPoint.x - focusSize, focusPoint.y - focusSize, focusPoint.x + focusSize,
					focusPoint.y + focusSize, paint);
		}
	}
}
