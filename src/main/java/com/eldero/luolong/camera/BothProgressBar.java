/*
 * Draws a bar that starts at full width and shrinks evenly from both ends toward the centre.
 * startRunProgress posts a repeating runnable that adds step to progress every stepTime
 * milliseconds until progress reaches maxProgress. stopProgress or detaching from the window
 * cancels it.
 */
package com.eldero.luolong.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录像时的横条进度：一开始占满宽度，随着时间从两头同时往中间缩短，缩到没有时就是录像的时间到了。
 */
public class BothProgressBar extends View {

	private Paint paint;

	// 总共走多少格，走了多少格
	private int maxProgress;
	private int progress;
	// 每隔多少毫秒走一次，每次走几格
	private int stepTime;
	private int step;

	private Runnable runProgress = new Runnable() {
		@Override
		public void run() {
			progress += step;
			invalidate();
			if (progress < maxProgress) {
				postDelayed(this, stepTime);
			}
		}
	};

	public BothProgressBar(Context context) {
		this(context, null);
	}

	public BothProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF2E7D32);
	}

	/**
	 * 开始走进度
	 * 
	 * @param totalTime
	 *            总时长，毫秒
	 * @param stepTime
	 *            每隔多少毫秒走一次
	 * @param step
	 *            每次走几格
	 */
	public void startRunProgress(int totalTime, int stepTime, int step) {
		// Cancels any earlier run, so two runnables never advance the same progress.
		removeCallbacks(runProgress);
		// Integer division: totalTime 10000, stepTime 100 and step 1 give maxProgress 100, and a
		// remainder of totalTime is dropped.
		this.maxProgress = totalTime / stepTime * step;
		this.stepTime = stepTime;
		this.step = step;
		progress = 0;
		invalidate();
		postDelayed(runProgress, stepTime);
	}

	/**
	 * 停止并清空进度
	 */
	public void stopProgress() {
		removeCallbacks(runProgress);
		progress = 0;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(runProgress);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before the first start or once time is up.
		if (maxProgress <= 0 || progress >= maxProgress) {
			return;
		}
		// With width 1000, maxProgress 100 and progress 25, half is 375, so the bar spans 125 to
		// 875.
		float half = getWidth() / 2f * (maxProgress - progress) / maxProgress;
		canvas.drawRect(getWidth() / 2f - half, 0, getWidth() / 2f + half, getHeight(), paint);
	}
}
