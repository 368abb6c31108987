/*
 * Immutable: the constructor sets all ten values once, there are no setters, and each getter
 * returns its field unchanged.
 */
package com.sylanix.apps.tamil.kalki.mohini.data;

/**
 * One saved bookmark: where it points (1-based section and chapter, 0-based page), the page
 * settings it was saved with, and the start of the page's text.
 */
public class BookmarkFragment {

	private String sectionTitle;
	private String chapterTitle;
	private String pageContent;
	private int pageNo;
	private int readMode;
	/**
	 * Font size and face are plain ints; this class gives them no range and makes no check on
	 * them.
	 */
	private int fontSize;
	private int fontFace;
	private int chapterId;
	private int sectionId;
	private boolean landscapeMode;

	/**
	 * Arguments are stored as given with no null or range checks; several are adjacent ints, e.g.
	 * chapterId before sectionId, so a swapped pair still compiles.
	 */
	public BookmarkFragment(String sectionTitle, String chapterTitle, String pageContent, int pageNo, int readMode,
			int fontSize, int fontFace, int chapterId, int sectionId, boolean landscapeMode) {
		this.sectionTitle = sectionTitle;
		this.chapterTitle = chapterTitle;
		this.pageContent = pageContent;
		this.pageNo = pageNo;
		this.readMode = readMode;
		this.fontSize = fontSize;
		this.fontFace = fontFace;
		this.chapterId = chapterId;
		this.sectionId = sectionId;
		this.landscapeMode = landscapeMode;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public String getPageContent() {
		return pageContent;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getReadMode() {
		return readMode;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getFontFace() {
		return fontFace;
	}

	public int getChapterId() {
		return chapterId;
	}

	public int getSectionId() {
		return sectionId;
	}

	public boolean isLandscapeMode() {
		return landscapeMode;
	}
}
