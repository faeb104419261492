/*
 * Drives ActivateActivity under Robolectric against a FishFinderProbe on the loopback port. A
 * matching MAC should show success, store the probe's MAC in lower case with the activation flag
 * under FISHFOUNDER, and reveal a button that leads to TestClassActivity. A wrong MAC or no probe
 * should show failure and store nothing. The screen is built anew for each test, and the client's
 * socket is closed after each, so no connection carries over.
 */
package com.drasavia.testfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.FishFinderProbe;

@RunWith(RobolectricTestRunner.class)
public class ActivateActivityTest {
	private final ActivateActivity screen = Robolectric.buildActivity(ActivateActivity.class).setup().get();

	@After
	public void closeSocket() {
		FishFinderClient.closeSocket();
	}

	/**
	 * Types the MAC, presses activate and idles the main looper, so work that the click posted
	 * runs before the result text is read.
	 */
	private String activate(String probeMac) {
		((EditText) screen.findViewById(R.id.activateProbeMac_edit)).setText(probeMac);
		screen.findViewById(R.id.activate_bt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) screen.findViewById(R.id.activateShow_tex)).getText().toString();
	}

	@Test
	public void matchingMacActivatesAndLeadsToTheAlarmScreen() throws Exception {
		FishFinderProbe probe = new FishFinderProbe("a1b2c3d4e5f6");
		try {
			assertEquals("02:00:00:00:00:00",
					((EditText) screen.findViewById(R.id.activateLocalMac_edit)).getText().toString());
			// The typed MAC is in upper case and the probe's is in lower case, so the match
			// ignores case.
			assertEquals(screen.getString(R.string.ActivateSucc), activate("A1B2C3D4E5F6"));
			SharedPreferences founder = screen.getSharedPreferences(Constants.FISHFOUNDER, Context.MODE_PRIVATE);
			assertEquals("a1b2c3d4e5f6", founder.getString(Constants.PROBEMAC, null));
			assertTrue(founder.getBoolean(Constants.ISACTIVATE, false));
			View comeToUse = screen.findViewById(R.id.comeToUse_bt);
			assertEquals(View.VISIBLE, comeToUse.getVisibility());
			comeToUse.performClick();
			assertEquals(TestClassActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		} finally {
			probe.close();
		}
	}

	@Test
	public void otherMacOrNoProbeFails() throws Exception {
		FishFinderProbe probe = new FishFinderProbe("a1b2c3d4e5f6");
		try {
			// Differs from the probe's MAC only in the last digit.
			assertEquals(screen.getString(R.string.ActivateFail), activate("a1b2c3d4e5f7"));
		} finally {
			probe.close();
		}
		assertEquals(screen.getString(R.string.Reactivate),
				((Button) screen.findViewById(R.id.activate_bt)).getText().toString());
		// With the probe closed and the socket dropped, the next attempt finds nothing listening.
		FishFinderClient.closeSocket();
		assertEquals(screen.getString(R.string.ActivateFail), activate("a1b2c3d4e5f6"));
		assertTrue(screen.getSharedPreferences(Constants.FISHFOUNDER, Context.MODE_PRIVATE).getAll().isEmpty());
	}
}
