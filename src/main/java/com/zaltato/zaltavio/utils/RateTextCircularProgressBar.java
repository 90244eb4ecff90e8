package com.zaltato.zaltavio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download progress ring with the percentage written in its middle. The ring is drawn by this
 * view itself, so getCircularProgressBar() returns the view. A negative progress (DownloadManager
 * reports a total of -1 before it knows the size) shows as 0.
 */
public class RateTextCircularProgressBar extends View {

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress = 0;

	public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setColor(Color.parseColor("#F8E5BC"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#f6b736"));
		textPaint.setColor(Color.parseColor("#f6b736"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		setCircleWidth(4 * getResources().getDisplayMetrics().density);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = Math.max(progress, 0);
		invalidate();
	}

	public RateTextCircularProgressBar getCircularProgressBar() {
		return this;
	}

	/**
	 * Width of the ring in pixels.
	 */
	public void setCircleWidth(float width) {
		trackPaint.setStrokeWidth(width);
		progressPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		float inset = progressPaint.getStrokeWidth() / 2;
		float left = (getWidth() - size) / 2 + inset;
		float top = (getHeight() - size) / 2 + inset;
		oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
		int percent = progress * 100 / max;
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		canvas.drawArc(oval, -90, 360f * percent / 100, false, progressPaint);
		textPaint.setTextSize(size / 4);
		// The baseline is moved down by half the text height so the text is centred vertically.
		canvas.drawText(percent + "%", getWidth() / 2f,
				getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
	}
}
