/*
 * Builds one map per language for a SimpleAdapter, pairing the row label with a check image chosen
 * by comparing each code with the stored one, and binds the maps to the list. A tap commits the
 * row's code, then goes through onBackPressed, which starts FirstActivity and finishes this
 * screen, so the back key and a choice lead to the same place.
 */
package com.drasavia.testfish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the languages, each in its own language, with a check mark on the stored one. A choice is
 * stored under Constants.LANGUAGE, where the activities read it, and the app reopens in it.
 */
public class LanguageSettingsActivity extends Activity {
	/**
	 * Parallel to NAMES: row position i shows NAMES[i] and stores CODES[i], so both arrays must
	 * keep the same length and order; row 2, for example, shows Deutsch and stores LANGUAGE_GE.
	 */
	private static final String[] CODES = { Constants.LANGUAGE_ZH, Constants.LANGUAGE_EN,
			Constants.LANGUAGE_GE, Constants.LANGUAGE_RU, Constants.LANGUAGE_KR,
			Constants.LANGUAGE_PT, Constants.LANGUAGE_JP, Constants.LANGUAGE_SP,
			Constants.LANGUAGE_FR, Constants.LANGUAGE_NL, Constants.LANGUAGE_PL,
			Constants.LANGUAGE_HU };
	private static final String[] NAMES = { "中文", "English", "Deutsch", "Русский", "한국어",
			"Português", "日本語", "Español", "Français", "Nederlands", "Polski", "Magyar" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_setting);
		final SharedPreferences config = getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
		String stored = config.getString(Constants.LANGUAGE, "");
		// A missing or empty setting counts as English, so row 1 is checked on first use; a stored
		// code that matches no entry leaves every row unchecked.
		if (stored.length() == 0) {
			stored = Constants.LANGUAGE_EN;
		}
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < CODES.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("languagesSelectItem", NAMES[i]);
			// Resource 0 leaves the row's image view with no drawable, so unchecked rows stay
			// blank.
			map.put("languageCheckImg", CODES[i].equals(stored) ? R.drawable.check_mark : 0);
			listItem.add(map);
		}
		ListView settingsLanguages = (ListView) findViewById(R.id.settingsLanguages);
		settingsLanguages.setAdapter(new SimpleAdapter(this, listItem, R.layout.language_setting_item,
				new String[] { "languagesSelectItem", "languageCheckImg" },
				new int[] { R.id.languagesSelectItem, R.id.languageCheckImg }));
		settingsLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit() writes before it returns, so the FirstActivity started next reads the
				// new code.
				config.edit().putString(Constants.LANGUAGE, CODES[position]).commit();
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, FirstActivity.class));
		finish();
	}
}
