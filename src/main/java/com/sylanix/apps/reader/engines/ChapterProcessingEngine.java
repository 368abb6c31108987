/*
 * Lays out a parsed chapter as pages of drawing commands. It wraps text to contentWidth using the
 * supplied Paint and adds up vertical space against contentHeight. processChapter measures each
 * block with processText, which pads long lines through addSpaces, and calls addNewPage when a
 * line would overflow. processParaNewLines rewrites the chapter's content list in place before
 * layout. The shared Paint's text size is changed during layout and is left at paraFontSize
 * afterwards. updateChapterForTTFConversion separately rewrites the chapter's strings in place
 * through UnicodeUtil.unicode2tsc.
 */
package com.sylanix.apps.reader.engines;

import android.graphics.Paint;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLHeader;
import com.sylanix.apps.reader.data.BMLImg;
import com.sylanix.apps.reader.data.BMLPara;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.BMLTag;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.reader.data.PageVO;
import com.sylanix.apps.reader.utils.UnicodeUtil;

import java.util.ArrayList;
import java.util.List;

public class ChapterProcessingEngine
{

	/**
	 * Vertical budget per page. The font sizes and lineSpace are added to a running total in the
	 * same units.
	 */
	private float contentHeight;
	private float contentWidth;

	private float pageHeaderFontSize;
	private float paraFontSize;
	private float headerFontSize;
	private float titleFontSize;

	private float lineSpace;

	private Paint paint;

	public ChapterProcessingEngine(Paint paint, float contentWidth, float contentHeight, float titleFontSize,
			float headerFontSize, float paraFontSize, float pageHeaderFontSize, float lineSpace)
	{
		this.paint = paint;
		this.contentHeight = contentHeight;
		this.contentWidth = contentWidth;
		this.headerFontSize = headerFontSize;
		this.paraFontSize = paraFontSize;
		this.titleFontSize = titleFontSize;
		this.lineSpace = lineSpace;
		this.pageHeaderFontSize = pageHeaderFontSize;
	}

	/**
	 * Replaces the title, description, page heading and every content tag's script with their
	 * unicode2tsc form, skipping any that are null; the chapter object is modified rather than
	 * copied.
	 */
	public void updateChapterForTTFConversion(BMLChapter chapter)
	{
		List<BMLTag> contents = chapter.getContents();

		if (chapter.getTitle() != null)
		{
			chapter.setTitle(UnicodeUtil.unicode2tsc(chapter.getTitle()));
		}
		if (chapter.getDescription() != null)
		{
			chapter.setDescription(UnicodeUtil.unicode2tsc(chapter.getDescription()));
		}
		if (chapter.getPageHeading() != null)
		{
			chapter.setPageHeading(UnicodeUtil.unicode2tsc(chapter.getPageHeading()));
		}

		for (BMLTag _tag : contents)
		{
			if (_tag.getScript() != null)
			{
				_tag.setScript(UnicodeUtil.unicode2tsc(_tag.getScript()));
			}
		}

	}


	public ChapterVO processChapter(BMLChapter chapter, String imageBasePath)
	{
		// Running height used on the current page. Each emitted line adds its font size plus
		// lineSpace, and blank NEW_LINE lines are costed at paraFontSize.
		float textHeight = 0;

		ChapterVO chapterVO = new ChapterVO();

		paint.setTextSize(titleFontSize);
		// Space widths are measured once per font size so processText can add them to word widths
		// without remeasuring.
		float titleSpaceWidth = paint.measureText(" ");

		paint.setTextSize(headerFontSize);
		float headerSpaceWidth = paint.measureText(" ");

		paint.setTextSize(paraFontSize);
		float paraSpaceWidth = paint.measureText(" ");

		PageVO pageVO = new PageVO();

		chapterVO.addPage(pageVO);

		// Title and description lines always go on the first page and are never checked against
		// contentHeight. A chapter without a title starts with the new line below.
		paint.setTextSize(titleFontSize);
		if (chapter.getTitle() != null)
		{
			List<String> wrappedTitle = processText(chapter.getTitle(), paint, titleSpaceWidth);
			for (int i = 0; i < wrappedTitle.size(); i++)
			{
				textHeight = textHeight + titleFontSize + lineSpace;
				pageVO.addCommand(new CommandVO(wrappedTitle.get(i), COMMAND_TYPE.CHAPTER_TITLE));
			}
		}

		textHeight = textHeight + paraFontSize + lineSpace;

		pageVO.addCommand(new CommandVO(null, COMMAND_TYPE.NEW_LINE));

		if (chapter.getDescription() != null && chapter.getDescription().length() > 0)
		{
			paint.setTextSize(paraFontSize);
			List<String> wrappedDesc = processText(chapter.getDescription(), paint, paraSpaceWidth);

			for (int i = 0; i < wrappedDesc.size(); i++)
			{
				textHeight = textHeight + paraFontSize + lineSpace;
				pageVO.addCommand(new CommandVO(wrappedDesc.get(i), COMMAND_TYPE.CHAPTER_DESC));
			}
			textHeight = textHeight + paraFontSize + lineSpace;

			pageVO.addCommand(new CommandVO(null, COMMAND_TYPE.NEW_LINE));
		}

		List<BMLTag> contents = chapter.getContents();

		// Move a following line-break marker onto the preceding paragraph so
		// that paragraph is not followed by a NEW_LINE command.
		processParaNewLines(contents);

		paint.setTextSize(paraFontSize);
		for (int i = 0; i < contents.size(); i++)
		{
			BMLTag bmlTag = contents.get(i);

			if (bmlTag instanceof BMLPara)
			{
				List<String> wrappedPara = processText(bmlTag.getScript(), paint, paraSpaceWidth);

				for (int j = 0; j < wrappedPara.size(); j++)
				{
					// The line's height is added before the check, so a line that would cross
					// contentHeight moves to a new page. For example, with contentHeight 500,
					// textHeight 490 and paraFontSize 20, the total of 510 overflows. The new page
					// starts at pageHeaderFontSize 15 + lineSpace 5 + 20 = 40, then 45 after the
					// spacing.
					textHeight = textHeight + paraFontSize;

					if (textHeight > contentHeight)
					{
						textHeight = 0;
						pageVO = addNewPage(chapterVO, chapter);
						textHeight = textHeight + pageHeaderFontSize + lineSpace + paraFontSize;

					}
					textHeight = textHeight + lineSpace;

					pageVO.addCommand(new CommandVO(wrappedPara.get(j), COMMAND_TYPE.PARAGRAPH));

				}

				// if not the new line tag, add a new line
				if (!(bmlTag instanceof BMLParaNewLine))
				{
					textHeight = textHeight + paraFontSize + lineSpace;
					pageVO.addCommand(new CommandVO(null, COMMAND_TYPE.NEW_LINE));
				}

			}
			else if (bmlTag instanceof BMLHeader)
			{
				paint.setTextSize(headerFontSize);

				List<String> wrappedHeader = processText(bmlTag.getScript(), paint, headerSpaceWidth);

				for (int j = 0; j < wrappedHeader.size(); j++)
				{
					textHeight = textHeight + headerFontSize;
					if (textHeight > contentHeight)
					{
						textHeight = 0;
						pageVO = addNewPage(chapterVO, chapter);
						textHeight = textHeight + pageHeaderFontSize + lineSpace + headerFontSize;

					}
					textHeight = textHeight + lineSpace;

					pageVO.addCommand(new CommandVO(wrappedHeader.get(j), COMMAND_TYPE.HEADER1));

				}

				textHeight = textHeight + paraFontSize + lineSpace;
				pageVO.addCommand(new CommandVO(null, COMMAND_TYPE.NEW_LINE));
				paint.setTextSize(paraFontSize);
			}
			else if (bmlTag instanceof BMLImg)
			{
				// Images reserve half the content width as height, e.g. 200 for a width of 400.
				// The source path is imageBasePath concatenated directly with the script, so the
				// base must end with any needed separator.
				textHeight = textHeight + contentWidth * 0.5f;
				if (textHeight > contentHeight)
				{
					textHeight = 0;
					pageVO = addNewPage(chapterVO, chapter);
					textHeight = textHeight + pageHeaderFontSize + lineSpace + contentWidth * 0.5f;
				}

				textHeight = textHeight + lineSpace;

				pageVO.addCommand(new CommandVO(imageBasePath + bmlTag.getScript(), COMMAND_TYPE.IMAGE));

				textHeight = textHeight + paraFontSize + lineSpace;

				pageVO.addCommand(new CommandVO(((BMLImg) bmlTag).getCopyRightReference(), COMMAND_TYPE.IMAGE_CR));
			}

		}

		return chapterVO;
	}

	/**
	 * For each line-break tag after index 0 whose predecessor is a paragraph, the two swap types
	 * while keeping their scripts. Scanning forward chains this: [P a, NL b, NL c] becomes [NL a,
	 * P b, NL c], then [NL a, NL b, P c]. Only the last block of a run keeps its trailing blank
	 * line. The list must be mutable, and the chapter's own list is changed.
	 */
	private void processParaNewLines(List<BMLTag> contents)
	{

		for (int i = 1; i < contents.size(); i++)
		{
			BMLTag _bmlTag = contents.get(i);
			if (_bmlTag instanceof BMLParaNewLine)
			{
				BMLParaNewLine _newPara = (BMLParaNewLine) _bmlTag;
				BMLTag _prevTag = contents.get(i - 1);
				if (_prevTag instanceof BMLPara)
				{
					BMLPara _prevPara = (BMLPara) _prevTag;
					contents.set((i - 1), new BMLParaNewLine(_prevPara.getScript()));
					contents.set(i, new BMLPara(_newPara.getScript()));
				}
			}
		}

	}

	/**
	 * Appends a page whose first command is the page heading. Headings over 32 characters are cut
	 * to 29 plus "..", and a null heading is still added as a command with null text.
	 */
	private PageVO addNewPage(ChapterVO chapterVO, BMLChapter chapter)
	{

		PageVO pageVO = new PageVO();

		chapterVO.addPage(pageVO);

		if (chapter.getPageHeading() != null && chapter.getPageHeading().length() > 32)
		{
			pageVO.addCommand(new CommandVO(chapter.getPageHeading().substring(0, 29) + "..",
					COMMAND_TYPE.CHAPTER_PAGE_HEADING));
		}
		else
		{
			pageVO.addCommand(new CommandVO(chapter.getPageHeading(), COMMAND_TYPE.CHAPTER_PAGE_HEADING));
		}
		return pageVO;
	}

	/**
	 * Greedy word wrap on single spaces. The final line is always added without padding, so empty
	 * text yields one empty line.
	 */
	private List<String> processText(String text, Paint paint, float spaceWidth)
	{

		List<String> lines = new ArrayList<String>();

		StringBuffer line = new StringBuffer("");
		float lineWidth = 0;

		String[] tokens = text.split(" ");

		for (int i = 0; i < tokens.length; i++)
		{
			float tokenWidth = paint.measureText(tokens[i]);
			// lineWidth already counts one space after each token, so this check holds the next
			// token plus its trailing space.
			// An empty line is never closed, so a first word wider than the page stands alone.
			if (lineWidth > 0 && lineWidth + spaceWidth + tokenWidth > contentWidth)
			{
				// Lines filled past half the width are padded towards full width. Shorter ones,
				// such as a line closed before a very long word, stay ragged.
				if (lineWidth > 0.5f * contentWidth)
				{
					// lineWidth includes one trailing space. For example, width 300, lineWidth 280
					// and spaceWidth 6 give ceil(20 / 6) = 4 extra spaces.
					int spaces = (int) Math.ceil((contentWidth - lineWidth) / spaceWidth);

					lines.add(addSpaces(line.toString().trim(), spaces));
				}
				else
				{
					lines.add(line.toString().trim());
				}

				line.setLength(0);
				lineWidth = 0;
			}
			line.append(tokens[i] + ' ');
			lineWidth = lineWidth + spaceWidth + tokenWidth;

		}

		lines.add(line.toString().trim());

		return lines;

	}

	/**
	 * Spreads extraSpaces round-robin over the gaps between words. For example, 3 words and 4
	 * extras fill gaps 0, 1, 0, 1, so each gap gains two spaces. The final trim drops the trailing
	 * space added to the last word.
	 */
	private String addSpaces(String line, int extraSpaces)
	{
		String[] tokens = line.split(" ");

		if (tokens.length == 1)
		{
			// no need to add extra spaces
			return line;
		}

		for (int i = 0; i < tokens.length; i++)
		{
			tokens[i] = tokens[i] + ' ';
		}

		for (int i = 0; i < extraSpaces; i++)
		{
			// Taking the index modulo tokens.length - 1 keeps padding off the last word, whose
			// trailing space is trimmed away.
			tokens[i % (tokens.length - 1)] = tokens[(i % (tokens.length - 1))] + " ";
		}

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tokens.length; i++)
		{
			buf.append(tokens[i]);
		}

		return buf.toString().trim();
	}
}
