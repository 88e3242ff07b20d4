/*
 * Wraps each column-name-to-value map from a query result in a Row, keeping list order. A null
 * list yields an empty Rows.
 */
package com.obnolio.im.ctrl.db;

import com.obnolio.libcore.database.Row;

import java.util.ArrayList;
import java.util.HashMap;

public class Rows extends ArrayList<Row> {

	private static final long serialVersionUID = 1L;

	public Rows(ArrayList<HashMap<String, String>> cursorMapList) {
		ArrayList<HashMap<String, String>> tmpMapList = cursorMapList == null ? new ArrayList<HashMap<String, String>>() : cursorMapList;
		for (HashMap<String, String> cursorMap : tmpMapList) {
			this.add(new Row(cursorMap));
		}
	}

}
