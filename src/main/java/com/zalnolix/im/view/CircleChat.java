/*
 * Draws a ring gauge: a stroked outer circle in the unused color, a white disc inset by the
 * spacing, and an arc in the used color whose sweep follows the value from setValue, which
 * triggers a redraw.
 */
package com.zalnolix.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalnolix.im.R;

public class CircleChat extends View {
	private int rountWidth = 23;
	private int spacingWidth = 23;
	private Paint bigCirclePaint, smallCirclePaint, arcPaint;
	private int useColor;
	private int unUseColor;
	private float value;
	private float radius;
	private float viewWidth, viewHeight;

	public CircleChat(Context context) {
		this(context, null);
	}

	public CircleChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index: 0 is the spacing (default 23 px), 1 the used color and 2
		// the unused color.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.spacing);
		spacingWidth = mTypedArray.getDimensionPixelOffset(0, 23);
		useColor = mTypedArray.getColor(1, 0xFF0000FF);
		unUseColor = mTypedArray.getColor(2, 0xFFFFFF00);
		bigCirclePaint = new Paint();
		bigCirclePaint.setColor(unUseColor);
		bigCirclePaint.setStyle(Paint.Style.STROKE);
		bigCirclePaint.setStrokeWidth(rountWidth);
		bigCirclePaint.setAntiAlias(true);
		arcPaint = new Paint();
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(rountWidth);
		arcPaint.setColor(useColor);
		arcPaint.setAntiAlias(true);
		smallCirclePaint = new Paint();
		smallCirclePaint.setColor(Color.WHITE);
		smallCirclePaint.setAntiAlias(true);
	}

	public CircleChat(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		RectF oval;
		// Despite its name, radius holds a diameter, which is the smaller side minus two stroke
		// widths. For example, 200x300 with stroke 23 gives 154, so the circles are drawn with
		// radius 77.
		radius = viewWidth > viewHeight ? viewHeight - 2 * rountWidth : viewWidth - 2 * rountWidth;
		if (viewWidth > viewHeight) {
			radius = viewHeight - 2 * rountWidth;
			oval = new RectF(viewWidth / 2 - radius / 2, viewHeight / 2 - radius / 2,
					viewWidth / 2 + radius / 2, viewHeight / 2 + radius / 2);
		} else {
			radius = viewWidth - 2 * rountWidth;
			// Spans viewWidth minus two stroke widths, which equals radius, so the arc lines up
			// with the outer circle.
			oval = new RectF(rountWidth, viewHeight / 2 - radius / 2,
					viewWidth - rountWidth, viewHeight / 2 + radius / 2);
		}
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius / 2,
				bigCirclePaint);
		canvas.drawCircle(viewWidth / 2, viewHeight / 2, radius / 2
				- spacingWidth, smallCirclePaint);
		// A white 5-degree tick at the top (270 degrees) marks the start, and a second tick is
		// drawn after the arc's end.
		arcPaint.setColor(Color.WHITE);
		canvas.drawArc(oval, 270, 5, false, arcPaint);
		arcPaint.setColor(useColor);
		// The value is treated as a percent of 350 degrees: 50 sweeps 175 degrees, starting from
		// 275.
		canvas.drawArc(oval, 275, value * 350 / 100, false, arcPaint);
		arcPaint.setColor(Color.WHITE);
		canvas.drawArc(oval, 275 + value * 350 / 100, 5, false, arcPaint);
	}

	/**
	 * The value is not clamped, so values above 100 sweep past 350 degrees.
	 */
	public void setValue(float value) {
		this.value = value;
		invalidate();// 重新绘制
	}
}
