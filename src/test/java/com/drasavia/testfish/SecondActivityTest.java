package com.drasavia.testfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.FishFinderProbe;

@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
	private final SecondActivity screen = Robolectric.buildActivity(SecondActivity.class).setup().get();

	@After
	public void closeSocket() {
		FishFinderClient.closeSocket();
	}

	private String noticeThenConfirm() {
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(notice).getMessage().toString();
		assertFalse(screen.compare1.isEnabled());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.compare1.isEnabled());
		return message;
	}

	@Test
	public void noAnswerGivesTheNoticeThenTheProbeConfirmsUnitsOneToSix() throws Exception {
		screen.compare1.performClick();
		assertEquals(screen.getString(R.string.noRespone), noticeThenConfirm());

		FishFinderProbe probe = new FishFinderProbe("a1b2c3d4e5f6");
		try {
			screen.compare1.performClick();
			TextView prompt = (TextView) screen.findViewById(R.id.text2);
			Await.until(() -> "OK".equals(prompt.getText().toString()));
		} finally {
			probe.close();
		}
		for (int mark : new int[] { R.id.num111, R.id.num222, R.id.num333, R.id.num444, R.id.num555, R.id.num666 }) {
			assertEquals(View.VISIBLE, screen.findViewById(mark).getVisibility());
		}
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.text3).getVisibility());
	}

	@Test
	public void wifiOffGivesTheNotice() {
		((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		screen.compare1.performClick();
		assertEquals(screen.getString(R.string.wifiNotice), noticeThenConfirm());
	}

	@Test
	public void languageButtonAndBackReturnToTheAlarmScreen() {
		screen.findViewById(R.id.lanchoose1).performClick();
		assertEquals(TestClassActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.onBackPressed();
		assertEquals(TestClassActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
