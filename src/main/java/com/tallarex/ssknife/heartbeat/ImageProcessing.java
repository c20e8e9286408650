/*
 * Sums or averages the red channel of an NV21-style YUV frame. Each pixel is converted with
 * fixed-point arithmetic, and only its red byte is kept.
 */
package com.tallarex.ssknife.heartbeat;

/**
 * Image processing
 * 
 */
public abstract class ImageProcessing {

	private static int decodeYUV420SPtoRedSum(final byte[] yuv420sp,
			final int width, final int height) {
		if (yuv420sp == null) {
			return 0;
		}

		final int frameSize = width * height;
		int sum = 0;

		for (int j = 0, yp = 0; j < height; j++) {

			// Each chroma row serves two luma rows, and each V,U pair serves two neighbouring
			// pixels.
			int uvp = frameSize + (j >> 1) * width;

			int u = 0;

			int v = 0;

			for (int i = 0; i < width; i++, yp++) {

				int y = (0xff & yuv420sp[yp]) - 16;

				if (y < 0) {
					y = 0;
				}

				if ((i & 1) == 0) {

					v = (0xff & yuv420sp[uvp++]) - 128;

					u = (0xff & yuv420sp[uvp++]) - 128;

				}

				final int y1192 = 1192 * y;

				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				// Clamping to 2^18-1 keeps the red byte, bits 10 to 17, within 0..255; a y byte of
				// 235 with v 0 gives r 261048 and red 254.
				r = r < 0 ? 0 : (r > 262143 ? 262143 : r);
				g = g < 0 ? 0 : (g > 262143 ? 262143 : g);
				b = b < 0 ? 0 : (b > 262143 ? 262143 : b);

				final int pixel = (0xff000000 | ((r << 6) & 0xff0000)
						| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff));

				final int red = (pixel >> 16) & 0xff;
				sum += red;
			}
		}

		return sum;
	}

	/**
	 * Decode average of red values with yuv420sp encoding
	 * 
	 */
	public static int decodeYUV420SPtoRedAvg(final byte[] yuv420sp,
			final int width, final int height) {
		if (yuv420sp == null) {
			return 0;
		}

		final int frameSize = width * height;

		int sum = decodeYUV420SPtoRedSum(yuv420sp, width, height);
		// Integer average of the red values; width and height must be positive.
		return sum / frameSize;
	}
}
