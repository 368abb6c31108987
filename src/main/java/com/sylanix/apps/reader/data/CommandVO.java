package com.sylanix.apps.reader.data;

/**
 * One line to draw on a page. The script is null for NEW_LINE and holds the image path for IMAGE.
 */
public class CommandVO
{

	public enum COMMAND_TYPE
	{
		CHAPTER_TITLE, CHAPTER_DESC, CHAPTER_PAGE_HEADING, PARAGRAPH, HEADER1, NEW_LINE, IMAGE, IMAGE_CR
	}

	public String script;
	public COMMAND_TYPE commandType;

	public CommandVO(String script, COMMAND_TYPE commandType)
	{
		this.script = script;
		this.commandType = commandType;
	}
}
