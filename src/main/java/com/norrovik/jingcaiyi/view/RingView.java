package com.norrovik.jingcaiyi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose arc, drawn clockwise from the top, shows a level of 0 to 360 degrees.
 * startRingAnim moves the arc to a new level; stopRingAnim stops a move under way.
 */
public class RingView extends View {
	private static final long ANIM_DURATION = 100;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float sweepAngle;
	private ValueAnimator animator;

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float strokeWidth = 12 * getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setColor(0xFF424242);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth);
		arcPaint.setColor(0xFF42A5F5);
	}

	public void startRingAnim(int angle) {
		stopRingAnim();
		animator = ValueAnimator.ofFloat(sweepAngle, angle);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				sweepAngle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stopRingAnim() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = ringPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		canvas.drawArc(oval, -90, sweepAngle, false, arcPaint);
	}
}
