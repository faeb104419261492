/*
 * Robolectric tests of the home screen: which buttons start enabled, the jump to TestClassActivity
 * when activation is stored, the Start button's Wi-Fi gate and its notice dialog, the wait for the
 * probe's network after Wi-Fi is switched on, the end of that wait when the screen is destroyed,
 * and the language label. Robolectric gives each test a fresh application, so preferences start
 * empty and Wi-Fi starts enabled but joined to no network.
 */
package com.drasavia.testfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

	@Test
	public void homeScreenEnablesStartAndLanguageOnly() {
		FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
		assertTrue(home.findViewById(R.id.begin1).isEnabled());
		assertTrue(home.findViewById(R.id.lanchoose1).isEnabled());
		assertFalse(home.findViewById(R.id.alarmway1).isEnabled());
		assertFalse(home.findViewById(R.id.ignol1).isEnabled());
		assertFalse(home.findViewById(R.id.compare1).isEnabled());
		assertFalse(home.isFinishing());
	}

	@Test
	public void storedActivationOpensAlarmScreen() {
		// Stored before the activity is built, so its onCreate already sees the flag.
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.FISHFOUNDER, Context.MODE_PRIVATE)
				.edit().putBoolean(Constants.ISACTIVATE, true).commit();
		// Only create() runs; the test expects the redirect and the finish to have happened by
		// then.
		FirstActivity home = Robolectric.buildActivity(FirstActivity.class).create().get();
		assertEquals(TestClassActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void startOnTheProbesWifiOpensActivationButNotBeforeItIsJoined() {
		FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
		home.findViewById(R.id.begin1).performClick();
		// Wi-Fi is on but joined to nothing, so Start only shows the notice and opens nothing.
		assertEquals(home.getString(R.string.wifiNotice),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// After the join, a second click on Start opens ActivateActivity straight away.
		ProbeNetwork.join(home);
		home.findViewById(R.id.begin1).performClick();
		assertEquals(ActivateActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startWithWifiOffAsksToTurnItOnThenOpensActivation() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
		home.findViewById(R.id.begin1).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.wifiNotice), shadowOf(notice).getMessage().toString());
		// The positive button declines: Wi-Fi stays off and nothing opens.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wifi.isWifiEnabled());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		home.findViewById(R.id.begin1).performClick();
		// The negative button switches Wi-Fi on; the sleep gives that time before the looper is
		// idled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());
		// Wi-Fi is on but not joined, so nothing opens until the join. The screen then opens
		// ActivateActivity by itself, without another click, so the test polls for it.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		ProbeNetwork.join(home);
		Await.until(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(ActivateActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheScreenStopsWaitingForWifi() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
		FirstActivity home = controller.get();
		home.findViewById(R.id.begin1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroys the screen while it waits for Wi-Fi; the join that follows must open nothing,
		// so the wait has to end with the screen.
		controller.pause().stop().destroy();
		Thread.sleep(100);
		ProbeNetwork.join(home);
		Thread.sleep(300);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Stores the language before building the home screen and returns the text of its lanchoose11
	 * label.
	 */
	private static String languageLabelIn(String language) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
				.edit().putString(Constants.LANGUAGE, language).commit();
		FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
		return ((TextView) home.findViewById(R.id.lanchoose11)).getText().toString();
	}

	@Test
	public void storedLanguageShowsOnTheHomeScreen() {
		// Each label is the word for language in the stored language.
		assertEquals("Sprache", languageLabelIn(Constants.LANGUAGE_GE));
		assertEquals("Язык", languageLabelIn(Constants.LANGUAGE_RU));
	}
}
