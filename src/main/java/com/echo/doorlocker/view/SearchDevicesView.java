/*
 * Draws four evenly spaced circles around the view's centre. While searching, each draw also
 * paints a 45-degree wedge that trails a radius line, advances the angle and schedules the next
 * frame, so the sweep animates until setSearching(false).
 */
package com.echo.doorlocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar-like search animation: a sector sweeps around the centre over concentric circles while
 * searching; otherwise only the circles are drawn.
 */
public class SearchDevicesView extends View {
	private static final int CIRCLES = 4;
	private static final int STEP_DEGREES = 4;
	/**
	 * 360/4 = 90 frames at 30 ms each, so one full turn takes about 2.7 s.
	 */
	private static final long FRAME_MS = 30;

	private boolean mSearching = false;
	private int mAngle = 0;
	private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mOval = new RectF();

	public SearchDevicesView(Context context) {
		this(context, null);
	}

	public SearchDevicesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2);
		mCirclePaint.setColor(Color.WHITE);
		mSweepPaint.setStyle(Paint.Style.FILL);
		mSweepPaint.setColor(Color.argb(96, 255, 255, 255));
	}

	/**
	 * Starts or stops the sweep.
	 */
	public void setSearching(boolean searching) {
		mSearching = searching;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The 2 px inset keeps the outer circle's stroke inside the view. A view too small for a
		// positive radius draws nothing.
		float radius = Math.min(cx, cy) - 2;
		if (radius <= 0) {
			return;
		}
		for (int i = 1; i <= CIRCLES; i++) {
			// The radii are radius/4, radius/2, 3*radius/4 and radius.
			canvas.drawCircle(cx, cy, radius * i / CIRCLES, mCirclePaint);
		}
		if (mSearching) {
			mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
			// Angles run clockwise from 3 o'clock because canvas y points down; the wedge spans
			// mAngle-45 to mAngle, just behind the line.
			canvas.drawArc(mOval, mAngle - 45, 45, true, mSweepPaint);
			double rad = Math.toRadians(mAngle);
			canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), mCirclePaint);
			// When searching stops, no further frame is scheduled and the angle is kept for the
			// next start.
			mAngle = (mAngle + STEP_DEGREES) % 360;
			postInvalidateDelayed(FRAME_MS);
		}
	}
}
