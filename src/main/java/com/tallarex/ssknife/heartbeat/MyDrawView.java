/*
 * Draws a row of copies of the background image that shifts sideways each time invalidate(float)
 * is called. Every copy is a 100 dp wide rectangle between 365 dp and 420 dp from the top. The
 * list starts with one tile ending at x = distance, which is 0 here. Each call first moves all
 * tiles to the right. When the last tile's left edge is between -100 dp and 0, a new tile is added
 * to its left, so the strip stays filled from the left side.
 */
package com.tallarex.ssknife.heartbeat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyDrawView extends View {
	private Bitmap bitmap;// 图片
	private List<RectF> recfs;// 保存图片分割的源矩形
	private int scwidth, scheight;// 屏幕的长和宽
	private Matrix matrix;
	private Context context;
	private int distance;
	private Random random;

	public MyDrawView(Context _context) {
		super(_context);
		context = _context;
		DisplayMetrics dm = getResources().getDisplayMetrics();// 获取屏幕尺寸
		matrix = new Matrix();// 移动矩阵
		scheight = dm.heightPixels; // 计算出屏幕的高和宽
		scwidth = dm.widthPixels;
		bitmap = BitmapFactory
				.decodeResource(this.getResources(), R.drawable.img_xl);// 加载心率背景图
		recfs = new ArrayList<RectF>();// 保存图片分割的源矩形
		for (int i = 0; i < 1; i++) {
			RectF rectF = new RectF(distance - DensityUtils.dp2px(context, 100),
					DensityUtils.dp2px(context, 365), distance,
					DensityUtils.dp2px(context, 420));
			recfs.add(rectF);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < recfs.size(); i++) {
			// A null source rectangle stretches the whole bitmap into each tile.
			canvas.drawBitmap(bitmap, null, recfs.get(i), null);
		}
		super.onDraw(canvas);
	}
	
	

	public void invalidate(float x) {
		matrix.reset();// 初始化矩阵
		// The tiles move by half of x in pixels. mapRect writes the result back into each
		// rectangle, so the moves add up over calls.
		matrix.postTranslate(x / 2, 0);// 配置移动参数
		for (int i = 0; i < recfs.size(); i++) {
			matrix.mapRect(recfs.get(i));// 应用到原始矩形，目的地矩形中
		}
		if (recfs.size() == 0) {
			RectF rectF = new RectF(distance - DensityUtils.dp2px(context, 100),
					DensityUtils.dp2px(context, 365), distance,
					DensityUtils.dp2px(context, 420));
			recfs.add(rectF);
		} else if (recfs.get(recfs.size() - 1).left >= -DensityUtils.dp2px(
				context, 100)
				&& recfs.get(recfs.size() - 1).left <= 0) {
			RectF rectF = new RectF(recfs.get(recfs.size() - 1).left
					- DensityUtils.dp2px(context, 100),
					DensityUtils.dp2px(context, 365),
					recfs.get(recfs.size() - 1).left,
					DensityUtils.dp2px(context, 420));
			recfs.add(rectF);
		}
		super.invalidate();
	}

	public void clear() {
		recfs.clear();
		// After this, the next invalidate(float) starts over with a single tile spanning -100 dp
		// to 0.
		invalidate();
	}
}
