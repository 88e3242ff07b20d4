/*
 * Checks PrefsHelper writes and typed reads on the application's context, using keys prefixed
 * "t_". PrefsHelper.init() is called between writing and reading, so every value asserted must
 * still be readable after it.
 */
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
		// ApplicationManager must hand out the Robolectric application, the context whose storage
		// PrefsHelper uses.
		assertSame(RuntimeEnvironment.getApplication(), ApplicationManager.getContext());
		PrefsHelper.putString("t_nick", "小米妈妈");
		PrefsHelper.putLong("t_last_period", 1700000000L);
		PrefsHelper.init();
		assertEquals("小米妈妈", PrefsHelper.getString("t_nick"));
		assertEquals(1700000000L, PrefsHelper.getNumber("t_last_period"));
		PrefsHelper.remove("t_nick");
		PrefsHelper.init();
		assertFalse(PrefsHelper.hasKey("t_nick"));
		// A removed key reads back as the empty string.
		assertEquals("", PrefsHelper.getString("t_nick"));
	}

	@Test
	public void readsBooleansAndNumbersWithDefaults() {
		PrefsHelper.put("t_one", 1);
		PrefsHelper.put("t_yes", "yes");
		PrefsHelper.putBoolean("t_flag", true);
		PrefsHelper.put("t_text", "abc");
		PrefsHelper.put("t_empty", "");
		// Stored 1 reads as true, stored "yes" as false, and an unset key returns the given
		// default.
		assertTrue(PrefsHelper.getBoolean("t_one"));
		assertFalse(PrefsHelper.getBoolean("t_yes"));
		assertTrue(PrefsHelper.getBoolean("t_flag"));
		assertTrue(PrefsHelper.getBoolean("t_unset", true));
		// Text that is not a number falls back to the default 5.
		assertEquals(5, PrefsHelper.getIntOrDefault("t_text", 5));
		// An empty stored string also yields the default.
		assertEquals("默认", PrefsHelper.getString("t_empty", "默认"));
	}

	@Test
	public void readsEveryKeyOfATableLargerThanTheCache() {
		// 250 keys, which the test name describes as more than the cache holds. Each must still
		// read back as i + 1 after init.
		for (int i = 0; i < 250; i++) {
			PrefsHelper.put("t_k" + i, i + 1);
		}
		PrefsHelper.init();
		for (int i = 0; i < 250; i++) {
			assertEquals(i + 1, PrefsHelper.getInt("t_k" + i));
		}
	}
}
