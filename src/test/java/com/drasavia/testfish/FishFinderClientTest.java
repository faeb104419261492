/*
 * Tests FishFinderClient's static calls over the loopback port in three ways: against a
 * FishFinderProbe, with nothing listening, and against servers built here that answer late or in
 * pieces. The client's socket is closed after each test, so no connection carries over.
 */
package com.drasavia.testfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.FishFinderProbe;

@RunWith(RobolectricTestRunner.class)
public class FishFinderClientTest {
	private static final String PHONE = "02:00:00:00:00:00";

	@After
	public void closeSocket() {
		FishFinderClient.closeSocket();
	}

	@Test
	public void everyCallIsAnsweredByTheProbe() throws Exception {
		FishFinderProbe probe = new FishFinderProbe("A1B2C3D4E5F6");
		try {
			probe.report(3, 2);
			assertTrue(FishFinderClient.handshaking(PHONE));
			// The probe was given its MAC in upper case but keeps only the bytes, so the text
			// comes back in lower case.
			assertEquals("a1b2c3d4e5f6", new FishFinderClient().activated(PHONE));
			assertEquals(Integer.valueOf(2), FishFinderClient.getPowInfo());
			assertEquals(Integer.valueOf(2), FishFinderClient.getPowInfo1());
			assertEquals("SUCCESS", FishFinderClient.setSensitivity(4));
			// 104 and 130 are 0x68 and 0x82, the reply header to command 0x02. They are followed
			// by the length 2, then the slot 3 and level 2 set by report(3, 2).
			assertEquals(Arrays.asList(104, 130, 2, 3, 2), FishFinderClient.getFishFinderData().subList(0, 5));
			assertEquals(Arrays.asList(104, 130, 2, 3, 2), FishFinderClient.getFishFinderData1().subList(0, 5));
			// Command 0x04 is echoed, so the reply carries back the 5 that was sent.
			assertEquals(Arrays.asList(104, 132, 1, 5), FishFinderClient.getFishFinderDataForMatch((byte) 5).subList(0, 4));
		} finally {
			probe.close();
		}
	}

	@Test
	public void everyCallFailsWhenNoProbeAnswers() {
		assertFalse(FishFinderClient.handshaking(PHONE));
		assertNull(new FishFinderClient().activated(PHONE));
		assertEquals(Integer.valueOf(-1), FishFinderClient.getPowInfo());
		assertEquals(Integer.valueOf(-1), FishFinderClient.getPowInfo1());
		assertEquals("FAIL", FishFinderClient.setSensitivity(4));
		assertNull(FishFinderClient.getFishFinderData());
		assertNull(FishFinderClient.getFishFinderData1());
		assertNull(FishFinderClient.getFishFinderDataForMatch((byte) 5));
	}

	/** How a probe answers the n-th request, counted over all connections. */
	private interface Answer {
		void to(int request, OutputStream phone) throws Exception;
	}

	/**
	 * Serves connections one at a time on one thread and counts each read of up to 16 bytes as one
	 * request. Once the socket is closed, accept fails inside the loop, and the loop's next check
	 * ends the thread.
	 */
	private static ServerSocket probe(Answer answer) throws IOException {
		ServerSocket server = new ServerSocket(FishFinderProbe.PORT, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			int request = 0;
			while (!server.isClosed()) {
				try (Socket phone = server.accept()) {
					while (phone.getInputStream().read(new byte[16]) > 0) {
						answer.to(request++, phone.getOutputStream());
					}
				} catch (Exception e) {
					// the phone or the probe went away
				}
			}
		}).start();
		return server;
	}

	private static byte[] battery(int level) {
		// The checksum 0x86 + level is the low byte of 0x85 + 1 + level (the command, the length
		// and the payload), so level 2 gives 0x88.
		return new byte[] { 0x68, (byte) 0x85, 1, (byte) level, (byte) (0x86 + level), (byte) 0xED };
	}

	@Test
	public void aLateReplyIsNotTakenForTheNextOne() throws Exception {
		try (ServerSocket probe = probe((request, phone) -> {
			if (request == 0) {
				Thread.sleep(800);
			}
			phone.write(battery(request + 1));
		})) {
			// Request 0 is answered with level 1 only after 800 ms, and request 1 at once with
			// level 2. The first call must give up, and the second must return 2, not the stale 1.
			assertEquals(Integer.valueOf(-1), FishFinderClient.getPowInfo());
			assertEquals(Integer.valueOf(2), FishFinderClient.getPowInfo());
		}
	}

	@Test
	public void aReplyInPartsIsReadWhole() throws Exception {
		try (ServerSocket probe = probe((request, phone) -> {
			phone.write(battery(3), 0, 2);
			phone.flush();
			Thread.sleep(100);
			phone.write(battery(3), 2, 4);
		})) {
			assertEquals(Integer.valueOf(3), FishFinderClient.getPowInfo());
		}
	}
}
