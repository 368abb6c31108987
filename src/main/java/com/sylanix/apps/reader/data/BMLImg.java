package com.sylanix.apps.reader.data;

/**
 * The script is the image file name; the copyright reference is its caption.
 */
public class BMLImg extends BMLTag
{

	private String copyRightReference;

	public BMLImg(String script, String copyRightReference)
	{
		setScript(script);
		this.copyRightReference = copyRightReference;
	}

	public String getCopyRightReference()
	{
		return copyRightReference;
	}
}
