package com.selvatix.tv.market.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selvatix.tv.market.R;

/**
 * 圆环进度条: 底环, 进度弧(style 0 描边, 1 扇形填充), 圆心底色, 居中百分比文字
 */
public class RoundProgressBar extends View {

	private static final int STROKE = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF oval = new RectF();

	private int ringColor;

	private int ringProgressColor;

	private int centreColor;

	private int textColor;

	private float ringWidth;

	private float textSize;

	private boolean textIsDisplayable;

	private int style;

	private int startAngle;

	private int max;

	private float progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		ringColor = a.getColor(R.styleable.RoundProgressBar_ringColor, Color.GRAY);
		ringProgressColor = a.getColor(R.styleable.RoundProgressBar_ringProgressColor, Color.GREEN);
		centreColor = a.getColor(R.styleable.RoundProgressBar_centreColor, Color.TRANSPARENT);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
		ringWidth = a.getDimension(R.styleable.RoundProgressBar_ringWidth, 10);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 30);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		startAngle = a.getInt(R.styleable.RoundProgressBar_startAngle, -90);
		max = a.getInt(R.styleable.RoundProgressBar_max, 100);
		progress = a.getInt(R.styleable.RoundProgressBar_progress, 0);
		a.recycle();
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
		float radius = Math.min(cx, cy) - ringWidth / 2;
		if (centreColor != Color.TRANSPARENT) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(centreColor);
			canvas.drawCircle(cx, cy, radius, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(ringColor);
		canvas.drawCircle(cx, cy, radius, paint);

		float sweep = max > 0 ? 360 * progress / max : 0;
		paint.setColor(ringProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		if (style == STROKE) {
			canvas.drawArc(oval, startAngle, sweep, false, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawArc(oval, startAngle, sweep, true, paint);
		}

		if (textIsDisplayable && style == STROKE) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			int percent = max > 0 ? (int) (100 * progress / max) : 0;
			canvas.drawText(percent + "%", cx, cy + textSize / 3, paint);
		}
	}
}
