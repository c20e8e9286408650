package com.tallarex.ssknife.heartbeat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class ImageProcessingTest {

	/** A width x height NV21 frame: every luma byte y, every chroma byte v (V) or 128 (U). */
	private static byte[] frame(int width, int height, int y, int v) {
		byte[] data = new byte[width * height * 3 / 2];
		Arrays.fill(data, 0, width * height, (byte) y);
		for (int i = width * height; i < data.length; i += 2) {
			data[i] = (byte) v;
			data[i + 1] = (byte) 128;
		}
		return data;
	}

	@Test
	public void redAverageFollowsLumaAndV() {
		assertEquals(254, ImageProcessing.decodeYUV420SPtoRedAvg(frame(4, 2, 235, 128), 4, 2));
		assertEquals(0, ImageProcessing.decodeYUV420SPtoRedAvg(frame(4, 2, 10, 128), 4, 2));
		// V raises red, clamped at 255.
		assertEquals(255, ImageProcessing.decodeYUV420SPtoRedAvg(frame(4, 2, 200, 255), 4, 2));
		// Half the rows bright, half dark: the mean.
		byte[] half = frame(4, 2, 235, 128);
		Arrays.fill(half, 4, 8, (byte) 16);
		assertEquals(127, ImageProcessing.decodeYUV420SPtoRedAvg(half, 4, 2));
		assertEquals(0, ImageProcessing.decodeYUV420SPtoRedAvg(null, 4, 2));
	}
}
