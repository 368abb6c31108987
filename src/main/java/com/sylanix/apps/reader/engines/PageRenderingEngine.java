/*
 * Draws one laid-out page onto a canvas, walking its commands top to bottom with a running y that
 * each command advances, then adds a centred page counter at the foot. Sizes, colours and spacing
 * come from the constructor and the three setters, and a setter call takes effect from the next
 * renderPage. Text goes through drawLine, which sets the shared Paint's size and colour before
 * every draw, so no earlier Paint state leaks into a line.
 */
package com.sylanix.apps.reader.engines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.PageVO;

/**
 * Draws a page laid out by ChapterProcessingEngine. Each command moves down by the same height the
 * layout counted for it, so the sizes and line spacing must match the ones used for the layout.
 */
public class PageRenderingEngine
{

	/**
	 * Shared with the caller; after renderPage it is left at the page-heading size and heading
	 * colour used for the counter.
	 */
	private Paint paint;

	private float lineSpacing;
	private float titleFontSize;
	private float headerFontSize;
	private float paraFontSize;
	private float pageHeadingFontSize;

	private float contentWidth;
	private float leftOffset;
	private float topOffset;

	private int fontColor;
	private int headingColor;

	/**
	 * When false, IMAGE commands draw nothing but still take their height, so later lines land
	 * where the layout put them.
	 */
	private boolean imgsExist;

	public PageRenderingEngine(Paint paint, float lineSpacing, float titleFontSize, float headerFontSize,
			float paraFontSize, float pageHeadingFontSize, float contentWidth, int fontColor, int headingColor,
			float leftOffset, float topOffset, boolean imgsExist)
	{
		this.paint = paint;
		this.lineSpacing = lineSpacing;
		this.titleFontSize = titleFontSize;
		this.headerFontSize = headerFontSize;
		this.paraFontSize = paraFontSize;
		this.pageHeadingFontSize = pageHeadingFontSize;
		this.contentWidth = contentWidth;
		this.fontColor = fontColor;
		this.headingColor = headingColor;
		this.leftOffset = leftOffset;
		this.topOffset = topOffset;
		this.imgsExist = imgsExist;
	}

	public void setFontColor(int fontColor, int headingColor)
	{
		this.fontColor = fontColor;
		this.headingColor = headingColor;
	}

	public void setFontSizes(float titleFontSize, float headerFontSize, float paraFontSize,
			float pageHeadingFontSize)
	{
		this.titleFontSize = titleFontSize;
		this.headerFontSize = headerFontSize;
		this.paraFontSize = paraFontSize;
		this.pageHeadingFontSize = pageHeadingFontSize;
	}

	public void setLineSpacing(float lineSpacing)
	{
		this.lineSpacing = lineSpacing;
	}

	/**
	 * currentPage is 1-based; "currentPage / totalPages" is drawn at the foot of the page.
	 */
	public void renderPage(PageVO pageVO, Canvas canvas, Context context, int totalPages, int currentPage)
	{
		float y = topOffset;

		for (CommandVO commandVO : pageVO.getCommands())
		{
			switch (commandVO.commandType)
			{
				case CHAPTER_TITLE:
					y = drawLine(canvas, commandVO.script, titleFontSize, fontColor, y);
					break;
				case HEADER1:
					y = drawLine(canvas, commandVO.script, headerFontSize, fontColor, y);
					break;
				case CHAPTER_PAGE_HEADING:
					// Only the page heading uses the heading colour; title and headers use the
					// body colour.
					y = drawLine(canvas, commandVO.script, pageHeadingFontSize, headingColor, y);
					break;
				case CHAPTER_DESC:
				case PARAGRAPH:
				case IMAGE_CR:
					y = drawLine(canvas, commandVO.script, paraFontSize, fontColor, y);
					break;
				case NEW_LINE:
					// A blank line advances by one paragraph size plus spacing, e.g. 16 + 4 = 20.
					y = y + paraFontSize + lineSpacing;
					break;
				case IMAGE:
					// Images fill a box half the content width tall, e.g. 600 wide gives 600 by
					// 300, stretched to it whatever the bitmap's own proportions.
					float imageHeight = contentWidth * 0.5f;
					if (imgsExist)
					{
						Bitmap bitmap = BitmapFactory.decodeFile(commandVO.script);
						canvas.drawBitmap(bitmap, null,
								new RectF(leftOffset, y, leftOffset + contentWidth, y + imageHeight), paint);
					}
					y = y + imageHeight + lineSpacing;
					break;
			}
		}

		// Centred within the content width, e.g. width 600 and text 40 wide start at leftOffset +
		// 280, with the baseline one line spacing above the canvas bottom.
		String pageNumber = currentPage + " / " + totalPages;
		paint.setTextSize(pageHeadingFontSize);
		paint.setColor(headingColor);
		canvas.drawText(pageNumber, leftOffset + (contentWidth - paint.measureText(pageNumber)) / 2,
				canvas.getHeight() - lineSpacing, paint);
	}

	/**
	 * Draws one line with its baseline one font size below y and returns the top of the next line.
	 */
	private float drawLine(Canvas canvas, String text, float fontSize, int color, float y)
	{
		paint.setTextSize(fontSize);
		paint.setColor(color);
		y = y + fontSize;
		canvas.drawText(text, leftOffset, y, paint);
		return y + lineSpacing;
	}
}
