/*
 * Feeds an ExpandableListView from a list of section titles and a map from 0-based section
 * position to that section's chapter titles. Group rows show section titles in bold; child rows
 * compare their positions plus one with sectionIndex and chapterIndex to find the current chapter.
 * The two setters only store the new indices, so rows already on screen keep the old highlight
 * until they are rebound, e.g. after notifyDataSetChanged.
 */
package com.sylanix.apps.tamil.kalki.mohini.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sylanix.apps.tamil.kalki.mohini.R;

import java.util.HashMap;
import java.util.List;

/**
 * Drawer list: sections are the groups and their chapters the children. The chapter at
 * sectionIndex/chapterIndex (both 1-based) is drawn highlighted and bold.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Background of the current chapter's row; every other row gets a transparent background.
     */
    private static final int HIGHLIGHT_COLOR = Color.rgb(0xFF, 0xE0, 0xB2);

    private Context context;
    private List<String> sectionTitles;
    /**
     * A group position with no key makes getChildrenCount and getChild throw NullPointerException.
     */
    private HashMap<Integer, List<String>> chapterTitles;
    private Typeface fontFace;
    /**
     * When false the typeface passed is null, so the system default is used with the requested
     * style.
     */
    private boolean applyTTFFont;
    private int sectionIndex;
    private int chapterIndex;

    public ExpandableListAdapter(Context context, List<String> sectionTitles, HashMap<Integer, List<String>> chapterTitles,
                                 Typeface fontFace, boolean applyTTFFont, int sectionIndex, int chapterIndex) {
        this.context = context;
        this.sectionTitles = sectionTitles;
        this.chapterTitles = chapterTitles;
        this.fontFace = fontFace;
        this.applyTTFFont = applyTTFFont;
        this.sectionIndex = sectionIndex;
        this.chapterIndex = chapterIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    @Override
    public int getGroupCount() {
        return sectionTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return chapterTitles.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapterTitles.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across sections, e.g. each section's first chapter has id 0;
        // hasStableIds returns false, so no unique ids are promised.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        }
        TextView title = convertView.findViewById(R.id.txt_list_group);
        title.setText(sectionTitles.get(groupPosition));
        title.setTypeface(applyTTFFont ? fontFace : null, Typeface.BOLD);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        }
        // E.g. sectionIndex 2 and chapterIndex 3 match only group 1, child 2; an index of 0
        // matches no row.
        boolean current = groupPosition + 1 == sectionIndex && childPosition + 1 == chapterIndex;

        TextView title = convertView.findViewById(R.id.txt_list_item);
        title.setText(chapterTitles.get(groupPosition).get(childPosition));
        // Style and background are set for both cases, so a recycled row that was highlighted is
        // reset.
        title.setTypeface(applyTTFFont ? fontFace : null, current ? Typeface.BOLD : Typeface.NORMAL);
        convertView.setBackgroundColor(current ? HIGHLIGHT_COLOR : Color.TRANSPARENT);
        return convertView;
    }
}
