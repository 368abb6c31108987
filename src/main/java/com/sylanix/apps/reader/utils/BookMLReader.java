/*
 * Turns one chapter of a BML asset into laid-out pages. loadChapter parses the requested chapter
 * through readChapter, builds a ChapterProcessingEngine from the given sizes, calls
 * updateChapterForTTFConversion on the chapter before layout when convertToTSC is set, and returns
 * the engine's paged result. init must run first, since readChapter opens the asset by the stored
 * name.
 */
package com.sylanix.apps.reader.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;

import com.sylanix.apps.reader.data.BMLChapter;
import com.sylanix.apps.reader.data.BMLHeader;
import com.sylanix.apps.reader.data.BMLImg;
import com.sylanix.apps.reader.data.BMLPara;
import com.sylanix.apps.reader.data.BMLParaNewLine;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.engines.ChapterProcessingEngine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads one chapter of a BML asset. A chapter starts at a line "~~chapter~~N"; other lines starting
 * with "~~" are markup, empty lines separate paragraphs and every other line is text.
 */
public class BookMLReader
{

	private static final String CHAPTER = "~~chapter~~";
	private static final String TITLE = "~~title~~";
	private static final String DESC = "~~desc~~";
	private static final String HEADING = "~~heading~~";
	private static final String HEADER = "~~header~~";
	private static final String IMG = "~~img~~";

	/**
	 * Read on every loadChapter call, so the asset is reopened and scanned from its start for each
	 * chapter.
	 */
	private String fileName;

	public void init(String fileName)
	{
		this.fileName = fileName;
	}

	public ChapterVO loadChapter(int chapterIndex, AssetManager assets, Paint paint, float contentWidth,
			float contentHeight, float titleFontSize, float headerFontSize, float paraFontSize,
			float pageHeadingFontSize, float lineSpacing, String imageBasePath, boolean convertToTSC)
			throws IOException
	{
		BMLChapter chapter = readChapter(chapterIndex, assets);

		ChapterProcessingEngine engine = new ChapterProcessingEngine(paint, contentWidth, contentHeight,
				titleFontSize, headerFontSize, paraFontSize, pageHeadingFontSize, lineSpacing);

		if (convertToTSC)
		{
			engine.updateChapterForTTFConversion(chapter);
		}

		return engine.processChapter(chapter, imageBasePath);
	}

	private BMLChapter readChapter(int chapterIndex, AssetManager assets) throws IOException
	{
		BMLChapter chapter = new BMLChapter();

		BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(fileName), "UTF-8"));
		try
		{
			// True only from the requested chapter's marker until the next marker.
			boolean inChapter = false;
			// True while the previous line was text, so the next text line follows it directly.
			boolean afterText = false;
			String line;

			while ((line = reader.readLine()) != null)
			{
				if (line.startsWith(CHAPTER))
				{
					// Reaching another marker inside the requested chapter stops reading; later
					// chapters are never scanned.
					if (inChapter)
					{
						break;
					}
					// E.g. "~~chapter~~3" parses to 3; a non-numeric suffix throws
					// NumberFormatException, and the finally block still closes the reader.
					inChapter = Integer.parseInt(line.substring(CHAPTER.length())) == chapterIndex;
					afterText = false;
				}
				else if (!inChapter)
				{
					continue;
				}
				else if (line.startsWith("~~"))
				{
					// A repeated title, description or heading replaces the earlier value, while
					// headers and images append in order.
					if (line.startsWith(TITLE))
					{
						chapter.setTitle(line.substring(TITLE.length()));
					}
					else if (line.startsWith(DESC))
					{
						chapter.setDescription(line.substring(DESC.length()));
					}
					else if (line.startsWith(HEADING))
					{
						chapter.setPageHeading(line.substring(HEADING.length()));
					}
					else if (line.startsWith(HEADER))
					{
						chapter.getContents().add(new BMLHeader(line.substring(HEADER.length())));
					}
					else if (line.startsWith(IMG))
					{
						// ~~img~~FILE~~CREDIT
						String[] parts = line.substring(IMG.length()).split("~~", 2);
						// Without a second "~~" parts has one element and parts[1] throws; the
						// limit of 2 keeps any further "~~" inside the credit.
						chapter.getContents().add(new BMLImg(parts[0], parts[1]));
					}
					// Any markup line, even an unrecognised one, ends a text run, so the next text
					// line starts a new paragraph.
					afterText = false;
				}
				else if (line.length() <= 0)
				{
					// Only a truly empty line separates paragraphs; a line of spaces counts as
					// text.
					afterText = false;
				}
				else
				{
					// E.g. lines A, B, empty, C give BMLPara A, BMLParaNewLine B, BMLPara C.
					if (afterText)
					{
						chapter.getContents().add(new BMLParaNewLine(line));
					}
					else
					{
						chapter.getContents().add(new BMLPara(line));
					}
					afterText = true;
				}
			}
		}
		finally
		{
			reader.close();
		}

		// If the chapter number never appears, the result has null title, description and heading
		// and no contents.
		return chapter;
	}
}
