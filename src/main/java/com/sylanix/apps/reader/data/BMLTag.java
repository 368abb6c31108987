/*
 * Base of all chapter body items: one text value, the script.
 */
package com.sylanix.apps.reader.data;

public class BMLTag
{

	private String script;

	public String getScript()
	{
		return script;
	}

	public void setScript(String script)
	{
		this.script = script;
	}
}
