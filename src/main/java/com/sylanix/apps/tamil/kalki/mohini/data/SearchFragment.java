/*
 * Plain holder that pairs a section title and a chapter title with their indices, all set by the
 * constructor.
 */
package com.sylanix.apps.tamil.kalki.mohini.data;

public class SearchFragment {

	public String sectionTitle;
	public String chapterTitle;
	public int sectionIndex;
	public int chapterIndex;

	public SearchFragment(String sectionTitle, String chapterTitle, int sectionIndex, int chapterIndex) {
		this.sectionTitle = sectionTitle;
		this.sectionIndex = sectionIndex;
		this.chapterTitle = chapterTitle;
		this.chapterIndex = chapterIndex;
	}
}
