/*
 * Checks the language list: twelve rows; the check on the stored language, or on English when none
 * is stored; and that a tap stores the row's code and returns to FirstActivity.
 */
package com.drasavia.testfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsActivityTest {

	/**
	 * Asks the adapter for a fresh row view, so the check image is read whether or not the row is
	 * on screen.
	 */
	private static ImageView checkOf(ListView list, int row) {
		return (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.languageCheckImg);
	}

	@Test
	public void storedLanguageIsCheckedAndTapStoresTheChoice() {
		SharedPreferences config = RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
		config.edit().putString(Constants.LANGUAGE, Constants.LANGUAGE_GE).commit();
		LanguageSettingsActivity screen = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.settingsLanguages);
		assertEquals(12, list.getAdapter().getCount());
		// Row 2 is German, the stored language; row 1, English, is unchecked.
		assertNotNull(checkOf(list, 2).getDrawable());
		assertNull(checkOf(list, 1).getDrawable());

		// Row 9 holds LANGUAGE_NL in the activity's code order.
		shadowOf(list).performItemClick(9);
		assertEquals(Constants.LANGUAGE_NL, config.getString(Constants.LANGUAGE, ""));
		assertEquals(FirstActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The finish comes from the activity's onBackPressed, which the tap calls.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void englishIsCheckedWhenNoneIsStored() {
		LanguageSettingsActivity screen = Robolectric.buildActivity(LanguageSettingsActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.settingsLanguages);
		assertNotNull(checkOf(list, 1).getDrawable());
		assertNull(checkOf(list, 0).getDrawable());
	}
}
