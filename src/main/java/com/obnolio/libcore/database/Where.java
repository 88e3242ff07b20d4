/*
 * Builds, from a clause and an argument list, the where pair that BaseDB queries take.
 */
package com.obnolio.libcore.database;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件：first为where子句（用?占位），second为参数
 */
public class Where extends Pair<String, ArrayList<String>> {

	public Where(String where, List<String> args) {
		// An ArrayList is used as is, not copied; any other list is copied, and null stays null.
		super(where, args == null || args instanceof ArrayList ? (ArrayList<String>) args : new ArrayList<String>(args));
	}
}
