/*
 * Tests the alarm screen against a FishFinderProbe that is started before each test and reports
 * slot 0 and level 4 until told otherwise. Listening should light the reported slot, show the
 * battery and start the sound, or vibrate in shake mode. Ignore should reset the slot until it is
 * reported again, and failed starts should leave the listener off. After each test, Back stops the
 * screen, and the one-second wait lets its polling end before the probe and the client's socket
 * close.
 */
package com.drasavia.testfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import stubs.FishFinderProbe;

@RunWith(RobolectricTestRunner.class)
public class TestClassActivityTest {
	private FishFinderProbe probe;
	private TestClassActivity screen;

	@Before
	public void open() throws Exception {
		// ShadowMediaPlayer needs media info for any source it plays; every source is given a 60 s
		// length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		probe = new FishFinderProbe("a1b2c3d4e5f6");
		screen = Robolectric.buildActivity(TestClassActivity.class).setup().get();
	}

	@After
	public void close() throws Exception {
		screen.onBackPressed();
		Thread.sleep(1000);
		probe.close();
		FishFinderClient.closeSocket();
	}

	/**
	 * Returns the drawable resource that the view's background was created from.
	 */
	private int background(int view) {
		return shadowOf(screen.findViewById(view).getBackground()).getCreatedFromResId();
	}

	private State sound() {
		return shadowOf(screen.mediaPlayer).getState();
	}

	private String label() {
		return ((TextView) screen.findViewById(R.id.begin11)).getText().toString();
	}

	private int battery() {
		return shadowOf(((ImageView) screen.findViewById(R.id.eleick)).getDrawable()).getCreatedFromResId();
	}

	private Vibrator vibrator() {
		return (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void listeningLightsTheReportedSlotShowsTheBatteryAndSounds() throws Exception {
		ProbeNetwork.join(screen);
		// For slot 3 and level 2, the test expects num3 lit, num33 showing three, num1 untouched
		// and the pow3 battery icon.
		probe.report(3, 2);
		screen.findViewById(R.id.begin1).performClick();
		Await.until(() -> sound() == State.STARTED);
		assertEquals(R.drawable.numbacdown, background(R.id.num3));
		assertEquals(R.drawable.three, background(R.id.num33));
		assertEquals(R.drawable.numbacnomal, background(R.id.num1));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.eleick).getVisibility());
		assertEquals(R.drawable.pow3, battery());
		// Sound mode does not vibrate.
		assertNull(shadowOf(vibrator()).getPattern());

		screen.findViewById(R.id.begin1).performClick();
		assertEquals(screen.getString(R.string.begainlistener), label());
		assertEquals(R.drawable.begainnomala, background(R.id.begin1));
		// Pausing by hand and then waiting 1.6 s shows that no poll restarts the sound once
		// listening has stopped.
		screen.mediaPlayer.pause();
		Thread.sleep(1600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PAUSED, sound());
	}

	@Test
	public void stopAndStartDuringAPauseLeaveOnePollerThatStopStops() throws Exception {
		ProbeNetwork.join(screen);
		screen.findViewById(R.id.begin1).performClick();
		Await.until(() -> screen.findViewById(R.id.eleick).getVisibility() == View.VISIBLE);
		// The sequence is Ignore, then a stop and a start within its pause, then a final stop
		// after 3.5 s. The icon is still pow5, from the default level 4, just as level 2 gave pow3
		// above. If any poller survived, it would read the later level-0 report and replace that
		// icon.
		screen.findViewById(R.id.ignol1).performClick();
		Thread.sleep(500);
		screen.findViewById(R.id.begin1).performClick();
		screen.findViewById(R.id.begin1).performClick();
		Thread.sleep(3500);
		screen.findViewById(R.id.begin1).performClick();
		assertEquals(screen.getString(R.string.begainlistener), label());
		Thread.sleep(300);
		probe.report(0, 0);
		Thread.sleep(800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.pow5, battery());
	}

	@Test
	public void aStartThatFailsLeavesTheListenerOff() throws Exception {
		// Without a joined network, Start gives the Wi-Fi notice; when joined but with the probe
		// closed, it gives the no-response notice. Both times, the label and the enabled language
		// button show that the listener stayed off.
		screen.findViewById(R.id.begin1).performClick();
		assertEquals(screen.getString(R.string.wifiNotice),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(screen.getString(R.string.begainlistener), label());
		assertTrue(screen.findViewById(R.id.lanchoose1).isEnabled());

		ProbeNetwork.join(screen);
		probe.close();
		screen.findViewById(R.id.begin1).performClick();
		assertEquals(screen.getString(R.string.noRespone),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(screen.getString(R.string.begainlistener), label());
		assertTrue(screen.findViewById(R.id.lanchoose1).isEnabled());
	}

	@Test
	public void shakeVibratesInsteadOfSounding() throws Exception {
		ProbeNetwork.join(screen);
		screen.findViewById(R.id.alarmway1).performClick();
		AlertDialog way = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) way.findViewById(R.id.settingValueListView);
		assertEquals(3, choices.getCount());
		// Picks the second of the three alarm ways, position 1, with no row view.
		choices.performItemClick(null, 1, 1);
		probe.report(5, 4);
		screen.findViewById(R.id.begin1).performClick();
		Await.until(() -> shadowOf(vibrator()).getPattern() != null);
		// In this mode, a reported fish gives the 100, 700 vibration pattern, while the player
		// stays prepared and never starts.
		assertArrayEquals(new long[] { 100, 700 }, shadowOf(vibrator()).getPattern());
		assertEquals(State.PREPARED, sound());
	}

	@Test
	public void ignoreResetsTheSlotsAndStopsTheAlarmsUntilTheSlotComesAgain() throws Exception {
		ProbeNetwork.join(screen);
		probe.report(2, 4);
		screen.findViewById(R.id.begin1).performClick();
		Await.until(() -> sound() == State.STARTED);
		// After Ignore the player is paused by hand. Slot 2 must stay reset and silent through the
		// 1.6 s wait, then sound again because the probe still reports it.
		screen.findViewById(R.id.ignol1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.mediaPlayer.pause();
		Thread.sleep(1600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.PAUSED, sound());
		assertEquals(R.drawable.numbacnomal, background(R.id.num2));
		assertEquals(R.drawable.twonomal, background(R.id.num22));

		Await.until(() -> sound() == State.STARTED);
		assertEquals(R.drawable.numbacdown, background(R.id.num2));
	}

	@Test
	public void matchAndLanguageButtonsLeaveForTheirScreens() {
		// Compare opens SecondActivity and the language button opens the language list, unlike the
		// language button on SecondActivity.
		screen.findViewById(R.id.compare1).performClick();
		assertEquals(SecondActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.lanchoose1).performClick();
		assertEquals(LanguageSettingsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
