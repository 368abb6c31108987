/*
 * One parsed chapter: title, description and page heading as single strings, plus an ordered list
 * of body tags that BookMLReader appends to.
 */
package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

public class BMLChapter
{

	private String title;
	private String description;
	private String pageHeading;

	/**
	 * Created once and never replaced; getContents returns this live list, not a copy.
	 */
	private List<BMLTag> contents = new ArrayList<BMLTag>();

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getPageHeading()
	{
		return pageHeading;
	}

	public void setPageHeading(String pageHeading)
	{
		this.pageHeading = pageHeading;
	}

	public List<BMLTag> getContents()
	{
		return contents;
	}
}
