/*
 * Checks up to 100 times, 100 ms apart, idling the main looper before each check so results posted
 * from background threads are applied; a last check then fails with "timed out".
 */
package com.drasavia.testfish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, as a phone does, until a condition holds or ten seconds have passed. */
final class Await {
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
