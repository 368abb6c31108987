/*
 * The pages of a laid-out chapter, kept in the order addPage appends them.
 */
package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

public class ChapterVO
{

	private List<PageVO> pages = new ArrayList<PageVO>();

	public void addPage(PageVO pageVO)
	{
		pages.add(pageVO);
	}

	public List<PageVO> getPages()
	{
		return pages;
	}
}
