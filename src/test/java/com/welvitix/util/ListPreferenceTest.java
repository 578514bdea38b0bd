package com.welvitix.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.After;
import org.junit.Test;

import com.welvitix.WELVITIXPreferences;

/**
 * The most-recently-used lists kept in the preferences.
 */
public class ListPreferenceTest {

	private static final String KEY = "p03TestMRU";

	@After
	public void cleanUp() {
		WELVITIXPreferences.setPreference(KEY, null, WELVITIXPreferences.USER);
	}

	@Test
	public void mostRecentFirstWithoutDuplicates() {
		ListPreference list = new ListPreference(WELVITIXPreferences.USER, KEY, 3);
		list.removeAll();
		list.addFirst("a");
		list.addFirst("b");
		list.addFirst("c");
		list.addFirst("a");
		list.addFirst("d");
		assertArrayEquals(new String[] { "d", "a", "c" }, list.toArray());
		list.updatePreferences();
		assertArrayEquals(new String[] { "d", "a", "c" }, new ListPreference(WELVITIXPreferences.USER, KEY, 3).toArray());
		list.removeElement("a");
		list.updatePreferences();
		assertArrayEquals(new String[] { "d", "c" }, new ListPreference(WELVITIXPreferences.USER, KEY, 3).toArray());
	}
}
