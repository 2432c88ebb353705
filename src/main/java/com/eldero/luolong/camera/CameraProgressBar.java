/*
 * Round shutter button whose touch handling tells a tap from a long press. ACTION_DOWN posts a
 * runnable after the system long-press timeout; if it fires before release, the view switches to
 * the recording look and calls onLongClick. During a long press, vertical moves of zoomStep become
 * onZoom calls, and a second finger reports its position. The owner drives the ring with
 * setProgress and can call reset to end a press early, after which the rest of that gesture is
 * ignored.
 */
package com.eldero.luolong.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 拍照录像的圆形按钮：点一下是拍照，长按是录像，录像时外圈画出进度，手指上下滑动是变焦。
 */
public class CameraProgressBar extends View {

	/**
	 * 按钮的触摸回调
	 */
	public interface OnProgressTouchListener {
		/** 点击，拍照 */
		void onClick(CameraProgressBar progressBar);

		/** 长按开始，录像 */
		void onLongClick(CameraProgressBar progressBar);

		/** 长按时上下滑动，zoom 为 true 时放大 */
		void onZoom(boolean zoom);

		/** 长按后抬起 */
		void onLongClickUp(CameraProgressBar progressBar);

		/** 长按时另一根手指按下，坐标相对于父控件 */
		void onPointerDown(float x, float y);
	}

	private OnProgressTouchListener listener;

	private int maxProgress = 100;
	private int progress;

	// 正在长按
	private boolean isLongClick;
	// 这次按下已经结束（被 reset 了），剩下的触摸不再处理
	private boolean isTouchEnded;
	private float lastY;
	// 手指滑动多远算一次变焦
	private float zoomStep;

	private Paint outPaint;
	private Paint inPaint;
	private Paint progressPaint;
	private float progressWidth;
	private RectF rectF = new RectF();

	private Runnable longClick = new Runnable() {
		@Override
		public void run() {
			performLongClick();
		}
	};

	public CameraProgressBar(Context context) {
		this(context, null);
	}

	public CameraProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		// 20 dp of vertical travel per zoom step; at density 3 that is 60 pixels.
		zoomStep = 20 * density;
		progressWidth = 5 * density;
		outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		outPaint.setColor(0x99FFFFFF);
		inPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inPaint.setColor(Color.WHITE);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(0xFF2E7D32);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressWidth);
	}

	public void setOnProgressTouchListener(OnProgressTouchListener listener) {
		this.listener = listener;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		// Capped at maxProgress, so the arc never sweeps past a full circle.
		this.progress = Math.min(progress, maxProgress);
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * 回到没有按下、没有进度的样子；还按着的手指抬起时不再回调
	 */
	public void reset() {
		removeCallbacks(longClick);
		// Only a press already in long-click state is marked ended, so a plain tap still reaches
		// onClick on release.
		if (isLongClick) {
			isTouchEnded = true;
		}
		isLongClick = false;
		progress = 0;
		invalidate();
	}

	/**
	 * 长按开始：进入录像的样子并回调 onLongClick
	 */
	@Override
	public boolean performLongClick() {
		isLongClick = true;
		invalidate();
		if (listener != null) {
			listener.onLongClick(this);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			isTouchEnded = false;
			isLongClick = false;
			lastY = event.getY();
			// Removed again on UP or CANCEL, so a release before the timeout counts as a tap.
			postDelayed(longClick, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (isLongClick && listener != null) {
				int index = event.getActionIndex();
				// Adds getLeft and getTop to turn view coordinates into the parent's coordinates.
				listener.onPointerDown(event.getX(index) + getLeft(), event.getY(index) + getTop());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY moves only when a step fires, so slow drags add up: with zoomStep 60, dragging
			// 130 pixels up gives two zoom-in calls.
			if (isLongClick && Math.abs(event.getY() - lastY) >= zoomStep) {
				if (listener != null) {
					// 往上滑放大，往下滑缩小
					listener.onZoom(event.getY() < lastY);
				}
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longClick);
			// After reset, the release reports nothing, not even onClick.
			if (isTouchEnded) {
				break;
			}
			if (isLongClick) {
				isLongClick = false;
				invalidate();
				if (listener != null) {
					listener.onLongClickUp(this);
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
				listener.onClick(this);
			}
			break;
		default:
			break;
		}
		// Claiming every event keeps this view receiving the whole gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		if (isLongClick) {
			// 录像时外圈变大、内圈变小，外圈上画进度
			canvas.drawCircle(cx, cy, radius, outPaint);
			canvas.drawCircle(cx, cy, radius * 0.5f, inPaint);
			float half = progressWidth / 2;
			// Inset by half the stroke width, so the ring stays inside the view bounds.
			rectF.set(cx - radius + half, cy - radius + half, cx + radius - half, cy + radius - half);
			// The sweep starts at 12 o'clock: progress 25 of 100 draws 90 degrees clockwise.
			canvas.drawArc(rectF, -90, 360f * progress / maxProgress, false, progressPaint);
		} else {
			canvas.drawCircle(cx, cy, radius * 0.8f, outPaint);
			canvas.drawCircle(cx, cy, radius * 0.6f, inPaint);
		}
	}
}
