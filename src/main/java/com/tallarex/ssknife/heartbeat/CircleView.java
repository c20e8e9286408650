package com.tallarex.ssknife.heartbeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Progress ring around the heart (centred 222 dp from the top), filled clockwise over the 15 s
 * of a measurement.
 */
public class CircleView extends View {
	private static final float TOTAL = 15000;
	private Paint backPaint, progressPaint;
	private Context context;
	private float progress;

	public CircleView(Context context) {
		super(context);
		this.context = context;
		backPaint = new Paint();
		backPaint.setAntiAlias(true);
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeWidth(DensityUtils.dp2px(context, 6));
		backPaint.setColor(Color.parseColor("#dddddd"));
		progressPaint = new Paint(backPaint);
		progressPaint.setColor(Color.parseColor("#e92076"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = DensityUtils.dp2px(context, 222);
		float r = DensityUtils.dp2px(context, 80);
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		canvas.drawArc(oval, 0, 360, false, backPaint);
		canvas.drawArc(oval, -90, 360 * Math.min(progress, TOTAL) / TOTAL, false, progressPaint);
		super.onDraw(canvas);
	}

	/**
	 * Redraws the ring filled to ms of the 15000 ms measurement.
	 */
	public void invalidate(float ms) {
		progress = ms;
		super.invalidate();
	}
}
