package com.obnolio.libcore.storage.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obnolio.libcore.context.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

	@Test
	public void keepsSettingsInTheDatabaseOfTheApplication() {
		assertSame(RuntimeEnvironment.getApplication(), ApplicationManager.getContext());
		PrefsHelper.putString("nick", "小米妈妈");
		PrefsHelper.putLong("last_period", 1700000000L);
		PrefsHelper.init();
		assertEquals("小米妈妈", PrefsHelper.getString("nick"));
		assertEquals(1700000000L, PrefsHelper.getNumber("last_period"));
		PrefsHelper.remove("nick");
		PrefsHelper.init();
		assertFalse(PrefsHelper.hasKey("nick"));
		assertEquals("", PrefsHelper.getString("nick"));
	}

	@Test
	public void readsBooleansAndNumbersWithDefaults() {
		PrefsHelper.put("one", 1);
		PrefsHelper.put("yes", "yes");
		PrefsHelper.putBoolean("flag", true);
		PrefsHelper.put("text", "abc");
		PrefsHelper.put("empty", "");
		assertTrue(PrefsHelper.getBoolean("one"));
		assertFalse(PrefsHelper.getBoolean("yes"));
		assertTrue(PrefsHelper.getBoolean("flag"));
		assertTrue(PrefsHelper.getBoolean("unset", true));
		assertEquals(5, PrefsHelper.getIntOrDefault("text", 5));
		assertEquals("默认", PrefsHelper.getString("empty", "默认"));
	}

	@Test
	public void readsEveryKeyOfATableLargerThanTheCache() {
		for (int i = 0; i < 250; i++) {
			PrefsHelper.put("k" + i, i + 1);
		}
		PrefsHelper.init();
		for (int i = 0; i < 250; i++) {
			assertEquals(i + 1, PrefsHelper.getInt("k" + i));
		}
	}
}
