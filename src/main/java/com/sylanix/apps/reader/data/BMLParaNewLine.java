package com.sylanix.apps.reader.data;

/**
 * A paragraph line that follows the previous one on the next line, without a blank line.
 */
public class BMLParaNewLine extends BMLPara
{

	public BMLParaNewLine(String script)
	{
		super(script);
	}
}
