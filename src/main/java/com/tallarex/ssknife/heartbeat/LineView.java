/*
 * Draws a fixed horizontal scale in three coloured segments, labelled 30, 60, 100 and 140, plus a
 * grey tick and number for the value last passed to invalidate(int). Every position is given in dp
 * and converted with DensityUtils.dp2px, so the drawing sits at the same place relative to the
 * view on any screen density. The paints are built once in the constructor and reused on every
 * draw.
 */
package com.tallarex.ssknife.heartbeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class LineView extends View {
	private Paint line1Paint, line2Paint, line3Paint, markerPaint, textPaint;
	private Context context;

	public LineView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	public void initPaint() {
		line1Paint = new Paint();
		line1Paint.setColor(Color.rgb(0xfe, 0xd8, 0x3f));
		line1Paint.setStrokeWidth(DensityUtils.dp2px(context, 5));
		line2Paint = new Paint();
		line2Paint.setColor(Color.parseColor("#a3d55f"));
		line2Paint.setStrokeWidth(DensityUtils.dp2px(context, 5));
		line3Paint = new Paint();
		line3Paint.setColor(Color.parseColor("#e92076"));
		line3Paint.setStrokeWidth(DensityUtils.dp2px(context, 5));
		markerPaint = new Paint();
		markerPaint.setColor(Color.parseColor("#666666"));
		markerPaint.setStrokeWidth(DensityUtils.dp2px(context, 2.5f));
		textPaint = new Paint();
		textPaint.setTextSize(DensityUtils.dp2px(context, 15));
		textPaint.setColor(Color.parseColor("#666666"));
		textPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The three segments meet at 110 dp and 218 dp, the same positions the marker formula
		// gives for 60 and 100, so each colour covers one labelled range.
		canvas.drawLine(DensityUtils.dp2px(context, 29), DensityUtils.dp2px(
				context, 390), DensityUtils.dp2px(context, 110),
				DensityUtils.dp2px(context, 390), line1Paint);
		canvas.drawLine(DensityUtils.dp2px(context, 110), DensityUtils.dp2px(
				context, 390), DensityUtils.dp2px(context, 218),
				DensityUtils.dp2px(context, 390), line2Paint);
		canvas.drawLine(DensityUtils.dp2px(context, 218), DensityUtils.dp2px(
				context, 390), DensityUtils.dp2px(context, 326),
				DensityUtils.dp2px(context, 390), line3Paint);
		canvas.drawText("30", DensityUtils.dp2px(context, 21.5f),
				DensityUtils.dp2px(context, 415), textPaint);
		canvas.drawText("60", DensityUtils.dp2px(context, 102.5f),
				DensityUtils.dp2px(context, 415), textPaint);
		canvas.drawText("100", DensityUtils.dp2px(context, 211.5f),
				DensityUtils.dp2px(context, 415), textPaint);
		canvas.drawText("140", DensityUtils.dp2px(context, 310.5f),
				DensityUtils.dp2px(context, 415), textPaint);
		drawMarker(canvas);
		super.onDraw(canvas);
	}

	private void drawMarker(Canvas canvas) {
		Log.e("tj", result + "");
		// The field defaults to zero, which draws no marker. The x position maps the value
		// linearly at 2.7 dp per unit from 29 dp at 30, so 60 gives 30 × 2.7 + 29 = 110 dp and 140
		// gives 326 dp.
		if (result > 0) {
			canvas.drawLine(
					DensityUtils
							.dp2px(context, (float) ((result - 30) * 2.7 + 29)),
					DensityUtils.dp2px(context, 384), DensityUtils.dp2px(
							context, (float) ((result - 30) * 2.7 + 29)),
					DensityUtils.dp2px(context, 397), markerPaint);
			canvas.drawText(result + "", (int) (DensityUtils.dp2px(context,
					result - 30) * 2.7f + 36.5f), DensityUtils.dp2px(context,
					380), textPaint);
		}

	}

	private int result;

	/**
	 * Stores the value before asking for a redraw, so the next onDraw places the marker for it.
	 */
	public void invalidate(int result) {
		this.result = result;
		super.invalidate();
	}
}
