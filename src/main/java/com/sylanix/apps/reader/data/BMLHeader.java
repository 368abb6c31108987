/*
 * Header line of a chapter body; the script holds its text.
 */
package com.sylanix.apps.reader.data;

public class BMLHeader extends BMLTag
{

	public BMLHeader(String script)
	{
		setScript(script);
	}
}
