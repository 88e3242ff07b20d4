/*
 * Checks BBCodeUtil.bbcode on double-bracket tags: b, color and url become HTML and other tags are
 * dropped. Raw angle brackets are escaped, and a url whose target is a script link keeps only its
 * text.
 */
package com.obnolio.libcore.util.bbcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BBCodeUtilTest {

	@Test
	public void convertsBoldColourAndLinkAndDropsOtherTags() {
		assertEquals("<strong>好</strong> <font color ='red'>红</font> <a href='http://a.b/c'>链接</a> 其余",
				BBCodeUtil.bbcode("[[b]]好[[/b]] [[color=red]]红[[/color]] [[url=http://a.b/c]]链接[[/url]] [[i]]其余[[/i]]"));
	}

	@Test
	public void escapesMarkupAndDropsScriptLinks() {
		assertEquals("&lt;b&gt; x", BBCodeUtil.bbcode("<b> [[url= Java\tScript:alert(1)]]x[[/url]]"));
	}
}
