/*
 * Paragraph text kept as the script; BMLParaNewLine extends it.
 */
package com.sylanix.apps.reader.data;

public class BMLPara extends BMLTag
{

	public BMLPara(String script)
	{
		setScript(script);
	}
}
