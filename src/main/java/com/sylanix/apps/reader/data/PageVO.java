/*
 * One laid-out page: its draw commands in the order added, which PageRenderingEngine walks top to
 * bottom.
 */
package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

public class PageVO
{

	private List<CommandVO> commands = new ArrayList<CommandVO>();

	public void addCommand(CommandVO commandVO)
	{
		commands.add(commandVO);
	}

	public List<CommandVO> getCommands()
	{
		return commands;
	}
}
