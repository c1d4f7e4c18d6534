/*
 * Draws a circular progress indicator: a grey full ring, a green clockwise arc for progress over
 * max, and the rounded-down percentage in white at the centre. The setters store their value and
 * call postInvalidate, so they work from any thread. Drawing reuses one paint and one rectangle
 * and resets their style for each layer.
 */
package com.selvatix.tv.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: 底环, 进度弧, 居中百分比文字
 */
public class RoundProgressBar extends View {

	private static final float RING_WIDTH = 10;

	private static final float TEXT_SIZE = 30;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF oval = new RectF();

	private int max = 100;

	private float progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke straddles the path, so half the ring width comes off the radius to keep the
		// ring inside the view; a 200x100 view gives 50 - 5 = 45.
		float radius = Math.min(cx, cy) - RING_WIDTH / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(RING_WIDTH);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, radius, paint);

		// A max of zero or less draws no arc instead of dividing; progress 25 of max 100 sweeps 90
		// degrees, starting at -90, the top.
		float sweep = max > 0 ? 360 * progress / max : 0;
		paint.setColor(Color.GREEN);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, -90, sweep, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.WHITE);
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int percent = max > 0 ? (int) (100 * progress / max) : 0;
		canvas.drawText(percent + "%", cx, cy + TEXT_SIZE / 3, paint);
	}
}
