/*
 * Loads chapters from the bml/part1.bml and bml/part2.bml assets under Robolectric and checks the
 * command lists. load joins the commands of every page into one list. readsChapters compares the
 * first command of six chapters per part with the menu's submenu titles, checks chosen commands by
 * index in two chapters, and checks that converting chapter 4 keeps the command count with each
 * non-null script equal to UnicodeUtil.unicode2tsc of the plain one.
 */
package com.sylanix.apps.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.tamil.kalki.mohini.data.MenuData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMLReaderTest
{

	// job 12: a chapter of the bml frame read from the assets, as Unicode or TSC
	@Test
	public void readsChapters() throws Exception
	{
		for (int s = 0; s < 2; s++)
		{
			for (int c = 0; c < 6; c++)
			{
				// Parts and chapters are 1-based for the reader but the menu lists are 0-based,
				// hence s + 1 and c + 1.
				assertEquals(new MenuData().getSubmenuTitles().get(s).get(c), load(s + 1, c + 1, false).get(0).script);
			}
		}
		List<CommandVO> first = load(1, 1, false);
		assertEquals(24, first.size());
		assertEquals(COMMAND_TYPE.CHAPTER_DESC, first.get(2).commandType);
		assertEquals("இந்தக் கதை ஒரு சிறிய கடல் பயணத்தைப் பற்றியது.", first.get(2).script);
		assertTrue(first.get(22).script.startsWith("இனி முதல்"));
		List<CommandVO> second = load(1, 2, false);
		assertEquals(COMMAND_TYPE.HEADER1, second.get(2).commandType);
		assertEquals("துறைமுகம்", second.get(2).script);
		assertTrue(second.get(22).script.startsWith("குமரன்"));
		assertTrue(second.get(23).script.startsWith("அலைகள்"));
		assertEquals(COMMAND_TYPE.NEW_LINE, second.get(24).commandType);
		List<CommandVO> plain = load(1, 4, false);
		List<CommandVO> tsc = load(1, 4, true);
		assertEquals(plain.size(), tsc.size());
		for (int i = 0; i < plain.size(); i++)
		{
			// Null scripts, such as NEW_LINE's, are skipped; unicode2tsc reads text.length() and
			// would throw on null.
			if (plain.get(i).script != null)
			{
				assertEquals(UnicodeUtil.unicode2tsc(plain.get(i).script), tsc.get(i).script);
			}
		}
	}

	private List<CommandVO> load(int part, int chapter, boolean tsc) throws Exception
	{
		BookMLReader reader = new BookMLReader();
		reader.init("bml/part" + part + ".bml");
		List<CommandVO> commands = new ArrayList<CommandVO>();
		for (PageVO page : reader.loadChapter(chapter, RuntimeEnvironment.getApplication().getAssets(), new Paint(),
				1000, 100000, 1, 1, 1, 1, 0, "", tsc).getPages())
		{
			commands.addAll(page.getCommands());
		}
		return commands;
	}
}
