package com.drasavia.testfish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

	private int background(int view) {
		return shadowOf(screen.findViewById(view).getBackground()).getCreatedFromResId();
	}

	private State sound() {
		return shadowOf(screen.mediaPlayer).getState();
	}

	private Vibrator vibrator() {
		return (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void listeningLightsTheReportedSlotShowsTheBatteryAndSounds() throws Exception {
		probe.report(3, 2);
		screen.findViewById(R.id.begin1).performClick();
		Await.until(() -> sound() == State.STARTED);
		assertEquals(R.drawable.numbacdown, background(R.id.num3));
		assertEquals(R.drawable.three, background(R.id.num33));
		assertEquals(R.drawable.numbacnomal, background(R.id.num1));
		ImageView battery = (ImageView) screen.findViewById(R.id.eleick);
		assertEquals(View.VISIBLE, battery.getVisibility());
		assertEquals(R.drawable.pow3, shadowOf(battery.getDrawable()).getCreatedFromResId());
		assertNull(shadowOf(vibrator()).getPattern());

		screen.findViewById(R.id.begin1).performClick();
		assertEquals(screen.getString(R.string.begainlistener),
				((TextView) screen.findViewById(R.id.begin11)).getText().toString());
		assertEquals(R.drawable.begainnomala, background(R.id.begin1));
	}

	@Test
	public void noProbeGivesTheNotice() throws Exception {
		probe.close();
		screen.findViewById(R.id.begin1).performClick();
		assertEquals(screen.getString(R.string.noRespone),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shakeVibratesInsteadOfSounding() throws Exception {
		screen.findViewById(R.id.alarmway1).performClick();
		AlertDialog way = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) way.findViewById(R.id.settingValueListView);
		assertEquals(3, choices.getCount());
		choices.performItemClick(null, 1, 1);
		probe.report(5, 4);
		screen.findViewById(R.id.begin1).performClick();
		Await.until(() -> shadowOf(vibrator()).getPattern() != null);
		assertArrayEquals(new long[] { 100, 700 }, shadowOf(vibrator()).getPattern());
		assertEquals(State.PREPARED, sound());
	}

	@Test
	public void ignoreResetsTheSlotsAndStopsTheAlarmsUntilTheSlotComesAgain() throws Exception {
		probe.report(2, 4);
		screen.findViewById(R.id.begin1).performClick();
		Await.until(() -> sound() == State.STARTED);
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
		screen.findViewById(R.id.compare1).performClick();
		assertEquals(SecondActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.lanchoose1).performClick();
		assertEquals(LanguageSettingsActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
