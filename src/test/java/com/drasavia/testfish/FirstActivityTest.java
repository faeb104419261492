package com.drasavia.testfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		RuntimeEnvironment.getApplication().getSharedPreferences(Constants.FISHFOUNDER, Context.MODE_PRIVATE)
				.edit().putBoolean(Constants.ISACTIVATE, true).commit();
		FirstActivity home = Robolectric.buildActivity(FirstActivity.class).create().get();
		assertEquals(TestClassActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
