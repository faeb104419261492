package com.drasavia.testfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
			assertEquals("a1b2c3d4e5f6", new FishFinderClient().activated(PHONE));
			assertEquals(Integer.valueOf(2), FishFinderClient.getPowInfo());
			assertEquals(Integer.valueOf(2), FishFinderClient.getPowInfo1());
			assertEquals("SUCCESS", FishFinderClient.sensitivitySettingFromWSDL(4));
			assertEquals(Arrays.asList(104, 130, 2, 3, 2), FishFinderClient.getFishFinderData().subList(0, 5));
			assertEquals(Arrays.asList(104, 130, 2, 3, 2), FishFinderClient.getFishFinderData1().subList(0, 5));
			assertEquals(Arrays.asList(104, 132, 1, 5), FishFinderClient.getFishFinderDatanew((byte) 5).subList(0, 4));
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
		assertEquals("FAIL", FishFinderClient.sensitivitySettingFromWSDL(4));
		assertNull(FishFinderClient.getFishFinderData());
		assertNull(FishFinderClient.getFishFinderData1());
		assertNull(FishFinderClient.getFishFinderDatanew((byte) 5));
	}
}
