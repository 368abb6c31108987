/*
 * Supplies the book's fixed navigation text: the app title, two part titles and the chapter titles
 * of each part. getSubmenuTitles keys each part's chapter list by the part's position in
 * getMenuTitles. Adding a part therefore needs both a new title and a matching case in
 * getSubmenusList.
 */
package com.sylanix.apps.tamil.kalki.mohini.data;

import com.sylanix.apps.reader.utils.UnicodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuData {

	public String getAppTitle(boolean prefTamil) {

		// When prefTamil is true, the title goes through UnicodeUtil.unicode2tsc before it is
		// returned; otherwise the Unicode text is returned unchanged.
		if (prefTamil)
			return UnicodeUtil.unicode2tsc("மோகினித் தீவு - கல்கி ரா.கிருஷ்ண மூர்த்தி");
		else
			return "மோகினித் தீவு - கல்கி ரா.கிருஷ்ண மூர்த்தி";
	}

	public List<String> getMenuTitles() {

		List<String> menuTitles = new ArrayList<String>();

		menuTitles.add("பகுதி - 1");
		menuTitles.add("பகுதி - 2");

		return menuTitles;
	}

	private List<String> getSubmenusList(int menuIndex) {

		List<String> submenus = new ArrayList<String>();

		switch (menuIndex) {

			case 0:
				submenus.add("முன்னுரை");
				submenus.add("முதல் அத்தியாயம்");
				submenus.add("இரண்டாம் அத்தியாயம்");
				submenus.add("மூன்றாம் அத்தியாயம்");
				submenus.add("நான்காம் அத்தியாயம்");
				submenus.add("ஐந்தாம் அத்தியாயம்");
				break;

			case 1:
				submenus.add("ஆறாம் அத்தியாயம்");
				submenus.add("ஏழாம் அத்தியாயம்");
				submenus.add("எட்டாம் அத்தியாயம்");
				submenus.add("ஒன்பதாம் அத்தியாயம்");
				submenus.add("பத்தாம் அத்தியாயம்");
				submenus.add("பின்னுரை");
				break;

			// An index with no case gets an empty list rather than null.
			default:
				break;
		}

		return submenus;
	}

	public HashMap<Integer, List<String>> getSubmenuTitles() {
		HashMap<Integer, List<String>> submenuTitles = new HashMap<Integer, List<String>>();

		List<String> menuTitles = this.getMenuTitles();

		for (int i = 0; i < menuTitles.size(); i++) {

			submenuTitles.put(i, this.getSubmenusList(i));
		}

		return submenuTitles;
	}
}
