package com.sylanix.apps.reader.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnicodeUtilTest
{

	// expected codes are glibc's (iconv -f UTF-8 -t TSCII)
	@Test
	public void convertsToTscii()
	{
		// prefix signs E, EE, AI
		assertEquals("\u00a6\u00b8 \u00a7\u00ba \u00a8\u00c1", UnicodeUtil.unicode2tsc("கெ சே மை"));
		// O, OO, AU split around the consonant
		assertEquals("\u00a6\u00b8\u00a1 \u00a7\u00c0\u00a1 \u00a7\u00b8\u00aa", UnicodeUtil.unicode2tsc("கொ போ க\u0bcc"));
		assertEquals("\u00a7\u00c1\u00a1\u00b8\u00a2\u00c9\u00a2", UnicodeUtil.unicode2tsc("மோகினி"));
		// U/UU ligatures
		assertEquals("\u00cc \u0099 \u00e3", UnicodeUtil.unicode2tsc("கு ஙு மூ"));
		// TTA + I/II
		assertEquals("\u00ca \u00cb", UnicodeUtil.unicode2tsc("டி டீ"));
		// virama
		assertEquals("\u00ec \u00fd \u0088", UnicodeUtil.unicode2tsc("க் ன் ஜ்"));
		// grantha, K.SSA, SHRII
		assertEquals("\u0083 \u0084\u00a2 \u008a\u00a4 \u0086 \u0087 \u008c \u0082",
				UnicodeUtil.unicode2tsc("ஜ ஷி ஸு ஹ க்ஷ க்ஷ் ஸ்ரீ"));
		// Latin, digits and space pass through
		assertEquals("abc 12", UnicodeUtil.unicode2tsc("abc 12"));
	}
}
