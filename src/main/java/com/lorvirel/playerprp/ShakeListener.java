package com.lorvirel.playerprp;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * The Shake settings at work: while "Shake to skip" (use_shake) or "Pause when turned face down"
 * (shake_pause_upsidedown) is on, the service listens to the accelerometer. A shake skips to the
 * next track (message 18), turning the phone face down pauses (message 21).
 *
 * The sensitivity (shake_sensitivty) is the Shake screen's seek bar, 5 to 20, 9 by default, shown
 * as "Sensitivity": the higher it is, the less force a shake needs. A reading counts as a shake
 * when it exceeds gravity by more than 25 - sensitivity m/s² (16 by default, 5 at 20, 20 at 5).
 */
final class ShakeListener implements SensorEventListener {
	final MediaPlaybackService service;
	boolean shakeEnabled;
	boolean pauseUpsideDown;
	int sensitivity;
	/** A shake within a second of the last one is the same shake. */
	private long lastShake = -1000;
	private boolean faceDown;

	ShakeListener(MediaPlaybackService service) {
		this.service = service;
		shakeEnabled = service.settings.isUseShake();
		pauseUpsideDown = service.settings.isShakePauseUpsidedown();
		sensitivity = service.settings.getShakeSensitivity();
	}

	/** Listens while either setting is on, and only then. */
	void update() {
		SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		sensors.unregisterListener(this);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if ((shakeEnabled || pauseUpsideDown) && accelerometer != null) {
			sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	void stop() {
		((SensorManager) service.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		double force = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = SystemClock.elapsedRealtime();
		if (shakeEnabled && force > 25 - sensitivity && now - lastShake > 1000) {
			lastShake = now;
			service.playerHandler.sendEmptyMessage(18);
		}
		// Face down and still: gravity alone, pulling out of the screen.
		boolean down = z < -8 && Math.abs(force) < 2;
		if (pauseUpsideDown && down && !faceDown) {
			service.playerHandler.sendEmptyMessage(21);
		}
		faceDown = down;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
