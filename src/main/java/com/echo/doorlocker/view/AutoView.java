/*
 * Draws a grey background, then a green bar whose width follows the RSSI clamped to the range -100
 * to 0, and the raw value centred over it. setRssi stores the value and requests a redraw.
 */
package com.echo.doorlocker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the current signal level (RSSI in dBm) as a bar filled in proportion to the level
 * between -100 and 0, with the number written over it.
 */
public class AutoView extends View {
	/**
	 * 0 means no reading yet, and only the background is drawn.
	 */
	private int mRssi = 0;
	private Paint mBackPaint = new Paint();
	private Paint mBarPaint = new Paint();
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AutoView(Context context) {
		this(context, null);
	}

	public AutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBackPaint.setColor(Color.LTGRAY);
		mBarPaint.setColor(Color.GREEN);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Keeps the level (negative dBm, 0 = none yet) and redraws.
	 */
	public void setRssi(int rssi) {
		mRssi = rssi;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		canvas.drawRect(0, 0, w, h, mBackPaint);
		if (mRssi == 0) {
			return;
		}
		// -100 dBm or weaker is empty, 0 dBm is full.
		int level = Math.max(-100, Math.min(0, mRssi));
		canvas.drawRect(0, 0, w * (level + 100) / 100f, h, mBarPaint);
		mTextPaint.setTextSize(h / 2f);
		// The ascent is negative and the descent positive, so subtracting half their sum moves the
		// baseline down and centres the glyphs vertically. The text shows the unclamped value.
		canvas.drawText(mRssi + " dBm", w / 2f, h / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
	}
}
