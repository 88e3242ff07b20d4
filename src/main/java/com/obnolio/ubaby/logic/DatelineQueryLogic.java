/*
 * Returns the newest dateline in the named database, taken from the first row ordered by dateline
 * descending, or 0 when there is no row, the query throws or the value fails to parse.
 */
package com.obnolio.ubaby.logic;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.database.TipKnowledgeDbHelper;

import java.util.HashMap;

public class DatelineQueryLogic {
	public static long queryLatestDateline(String dbName) {
		// The shared lock is held from opening to closing the helper.
		synchronized (TipKnowledgeDbHelper.lock) {
			TipKnowledgeDbHelper helper = null;
			HashMap<String, String> from = null;
			try {
				helper = new TipKnowledgeDbHelper(dbName);
				from = helper.queryFirst(null, "dateline desc");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (helper != null) {
					helper.close();
				}
			}
			if (from != null) {
				return MiscUtils.parseLongOr(from.get("dateline"), 0);

			}
			return 0l;
		}
	}
}
