package dk.taltaren.controllers;

import android.os.SystemClock;

import java.util.HashMap;

/**
 * Throttles actions per key: once spamControll(delay, key) is called, isReady(key) is false until the delay
 * has passed.
 */
public class NSpamController {

	private static NSpamController instance;

	private final HashMap<String, Long> readyAt = new HashMap<String, Long>();

	public static NSpamController getInstance() {
		if (instance == null)
			instance = new NSpamController();
		return instance;
	}

	public boolean isReady(String key) {
		Long time = readyAt.get(key);
		return time == null || SystemClock.elapsedRealtime() >= time;
	}

	public void spamControll(long delayMs, String key) {
		readyAt.put(key, SystemClock.elapsedRealtime() + delayMs);
	}
}
