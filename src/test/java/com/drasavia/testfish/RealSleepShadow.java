/*
 * Sleeps for real, then advances Robolectric's paused clock by the same amount, so clock time and
 * real time stay in step.
 */
package com.drasavia.testfish;

import android.os.SystemClock;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** SystemClock.sleep that waits for real, as on a phone, so the client's reply polls can see the probe's answer. */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepShadow extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the clock still advances by the full amount.
			Thread.currentThread().interrupt();
		}
		ShadowPausedSystemClock.advanceBy(Duration.ofMillis(ms));
	}
}
