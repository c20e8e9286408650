package com.tallarex.ssknife.heartbeat;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a measurement: the main screen with its guide closed, the preview surface,
 * and camera frames (NV21) every 50 ms from a fingertip whose brightness follows the pulse.
 */
class Pulse {
	final ActivityController<MainActivity> controller;
	final MainActivity main;
	private long elapsed;

	Pulse() {
		RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE)
				.edit().putBoolean("first", false).commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/**
	 * Taps Start; the preview surface then comes up and reports its size, and the camera sees the
	 * room (a dark frame) before the fingertip covers it.
	 */
	Pulse start() {
		main.findViewById(R.id.btn_control).performClick();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) main.findViewById(R.id.surfaceview))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 480);
		}
		frame(20);
		return this;
	}

	static Camera camera() {
		return (Camera) field(null, MainActivity.class, "camera");
	}

	static Object field(Object owner, Class<?> type, String name) {
		try {
			return declared(type, name).get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field declared(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** One frame of even luma y (red average about 1.164 * (y - 16)), and 50 ms. */
	void frame(int y) {
		send(y);
		ShadowLooper.idleMainLooper(50, MILLISECONDS);
		elapsed += 50;
	}

	void send(int y) {
		Camera.Size size = camera().getParameters().getPreviewSize();
		byte[] data = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(data, 0, size.width * size.height, (byte) y);
		Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
		shadowOf(camera()).invokePreviewCallback(data);
	}

	/** Frames for ms at bpm beats a minute (0: a steady bright finger), until the screen finishes. */
	Pulse beat(double bpm, long ms) {
		for (long end = elapsed + ms; elapsed < end && !main.isFinishing();) {
			frame((int) Math.round(205 + 10 * Math.sin(2 * Math.PI * bpm / 60 * elapsed / 1000)));
		}
		return this;
	}

	/**
	 * Runs the main looper's due tasks one at a time until the condition holds, at most 10 s, so
	 * a state that the next task undoes is seen too.
	 */
	static boolean await(BooleanSupplier condition) throws InterruptedException {
		return await(10000, condition);
	}

	static boolean await(long ms, BooleanSupplier condition) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (long waited = 0; waited < ms;) {
			if (looper.isIdle()) {
				Thread.sleep(50);
				waited += 50;
			} else {
				looper.runOneTask();
			}
			if (condition.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}
}
