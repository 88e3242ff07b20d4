/*
 * Checks StringUtils.abbreviate with an offset. The 10-character result carries "..." wherever
 * text was cut: at both ends, or only at the start near the end of the text.
 */
package com.obnolio.libcore.util.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void abbreviatingFromAnOffsetMarksTheCutStart() {
		assertEquals("...fghi...", StringUtils.abbreviate("abcdefghijklmno", 5, 10));
		assertEquals("...ijklmno", StringUtils.abbreviate("abcdefghijklmno", 12, 10));
	}
}
