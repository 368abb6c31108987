/*
 * Checks ChapterProcessingEngine paging under Robolectric. layout builds a chapter of one long
 * paragraph, a short one and a BMLParaNewLine, runs the engine and flattens the result to "type
 * script|" entries with "/" before each page, so a whole layout compares as one string.
 */
package com.sylanix.apps.reader.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLPara;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.PageVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterProcessingEngineTest
{

	// job 12: lines wrapped and justified, pages overflow under the cut heading, new-line paragraphs
	@Test
	public void laysOutChapter()
	{
		// Page two opens with the heading cut to end in "..", and y follows x with no NEW_LINE
		// between them because it is a BMLParaNewLine.
		assertEquals("/CHAPTER_TITLE T|NEW_LINE null|PARAGRAPH aa  bb cc|PARAGRAPH dd e|PARAGRAPH fffffffff"
				+ "|PARAGRAPH ggggggg|PARAGRAPH hhhhhhhhh|NEW_LINE null|/CHAPTER_PAGE_HEADING abcdefghijklmnopqrstuvwxyz012.."
				+ "|PARAGRAPH x|PARAGRAPH y|NEW_LINE null|", layout("T", "abcdefghijklmnopqrstuvwxyz0123456"));
		// One character shorter, the same heading is kept whole.
		assertTrue(layout("T", "abcdefghijklmnopqrstuvwxyz012345").contains("/CHAPTER_PAGE_HEADING abcdefghijklmnopqrstuvwxyz012345|"));
		// With no title the first page starts at the blank line.
		assertTrue(layout(null, "h").startsWith("/NEW_LINE null|PARAGRAPH aa  bb cc|"));
	}

	private String layout(String title, String heading)
	{
		BMLChapter chapter = new BMLChapter();
		chapter.setTitle(title);
		chapter.setPageHeading(heading);
		chapter.getContents().add(new BMLPara("aa bb cc dd e fffffffff ggggggg hhhhhhhhh"));
		chapter.getContents().add(new BMLPara("x"));
		chapter.getContents().add(new BMLParaNewLine("y"));
		StringBuilder text = new StringBuilder();
		// Content width 10, height 7, all font sizes 1 and line spacing 0, in the order
		// BookMLReader passes them.
		for (PageVO page : new ChapterProcessingEngine(new Paint(), 10, 7, 1, 1, 1, 1, 0).processChapter(chapter, "").getPages())
		{
			text.append("/");
			for (CommandVO command : page.getCommands())
			{
				// A NEW_LINE's null script appends as the text "null".
				text.append(command.commandType).append(" ").append(command.script).append("|");
			}
		}
		return text.toString();
	}
}
