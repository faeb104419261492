/*
 * Tests the matching screen. With no probe or no joined network, Compare shows a notice and stays
 * disabled until it is confirmed. With a probe, matching ends with the OK prompt and all six unit
 * marks shown. Back stops the requests, and the language button and Back both lead to
 * TestClassActivity. The screen is built for each test, and the client's socket is closed after
 * each.
 */
package com.drasavia.testfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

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

	/**
	 * Reads the latest dialog and checks that Compare is disabled while it is open. It then
	 * confirms the dialog, idles the looper, and checks that Compare is enabled again.
	 */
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
		ProbeNetwork.join(screen);
		screen.compare1.performClick();
		// The phone is joined, but nothing listens on the probe port, so the notice is the
		// no-response one.
		assertEquals(screen.getString(R.string.noRespone), noticeThenConfirm());

		FishFinderProbe probe = new FishFinderProbe("a1b2c3d4e5f6");
		try {
			screen.compare1.performClick();
			TextView prompt = (TextView) screen.findViewById(R.id.text2);
			// Matching runs while the test waits, so the prompt is polled until it reads OK.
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
	public void wifiOnButNotJoinedGivesTheNotice() {
		screen.compare1.performClick();
		assertEquals(screen.getString(R.string.wifiNotice), noticeThenConfirm());
	}

	@Test
	public void backStopsMatching() throws Exception {
		ProbeNetwork.join(screen);
		AtomicInteger requests = new AtomicInteger();
		// With a backlog of 1 and a single accept, only the first connection is served. Every read
		// on it is answered with the same frame, whose checksum 0x83 is 0x81 + 1 + 1.
		try (ServerSocket probe = new ServerSocket(FishFinderProbe.PORT, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// accepts the handshake, then confirms unit 1 to every request, so matching never ends
				try (Socket phone = probe.accept()) {
					while (phone.getInputStream().read(new byte[16]) > 0) {
						requests.incrementAndGet();
						phone.getOutputStream().write(new byte[] { 0x68, (byte) 0x81, 1, 1, (byte) 0x83, (byte) 0xED });
					}
				} catch (IOException e) {
					// the phone went away
				}
			}).start();
			screen.compare1.performClick();
			Await.until(() -> requests.get() > 3);
			screen.onBackPressed();
			// The pause lets a request already in flight finish; any request counted during the
			// next 500 ms would mean matching went on after Back.
			Thread.sleep(300);
			int asked = requests.get();
			Thread.sleep(500);
			assertEquals(asked, requests.get());
		}
	}

	@Test
	public void languageButtonAndBackReturnToTheAlarmScreen() {
		// Here the language button opens TestClassActivity, not the language list.
		screen.findViewById(R.id.lanchoose1).performClick();
		assertEquals(TestClassActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.onBackPressed();
		assertEquals(TestClassActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
