/*
 * Draws the results given to invalidate(List) as dots joined by lines, each labelled with its
 * rate. x and y turn a result's position and rate into dp within fixed bands, then into whole
 * pixels on every call. Each call to invalidate(List) replaces the whole series and asks for a
 * redraw.
 */
package com.tallarex.ssknife.heartbeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of the latest results, oldest on the left, in the band from 430 to 560 dp below
 * LineView's scale. Rates are placed between 30 (bottom) and 180 (top).
 */
public class ChartView extends View {
	private Paint linePaint, dotPaint, textPaint;
	private Context context;
	private List<Integer> results = new ArrayList<Integer>();

	public ChartView(Context context) {
		super(context);
		this.context = context;
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.parseColor("#a3d55f"));
		linePaint.setStrokeWidth(DensityUtils.dp2px(context, 2));
		dotPaint = new Paint(linePaint);
		dotPaint.setColor(Color.parseColor("#e92076"));
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#666666"));
		textPaint.setTextSize(DensityUtils.dp2px(context, 12));
	}

	/**
	 * Spreads the points over 297 dp starting at 29 dp. With four results the step is 99 dp,
	 * giving 29, 128, 227 and 326 dp; a single result sits at 29 dp.
	 */
	private float x(int i) {
		float step = results.size() > 1 ? 297f / (results.size() - 1) : 0;
		return DensityUtils.dp2px(context, 29 + step * i);
	}

	private float y(int i) {
		// Rates outside 30 to 180 are clamped, so 200 plots like 180 at 450 dp, and 72 plots at
		// 560 - 42 * 110 / 150 = 529.2 dp.
		int value = Math.max(30, Math.min(180, results.get(i)));
		return DensityUtils.dp2px(context, 560 - (value - 30) * 110f / 150);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < results.size(); i++) {
			// The first point has no predecessor, so only later points draw a segment back, and
			// the dot drawn afterwards covers the segment's end.
			if (i > 0) {
				canvas.drawLine(x(i - 1), y(i - 1), x(i), y(i), linePaint);
			}
			canvas.drawCircle(x(i), y(i), DensityUtils.dp2px(context, 4), dotPaint);
			canvas.drawText(results.get(i) + "", x(i) - DensityUtils.dp2px(context, 8),
					y(i) - DensityUtils.dp2px(context, 8), textPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * Keeps the results, oldest first, and redraws them.
	 */
	public void invalidate(List<Integer> list) {
		// The copy means later changes to the caller's list do not move the chart until the next
		// call.
		results = new ArrayList<Integer>(list);
		super.invalidate();
	}
}
