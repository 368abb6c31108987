/*
 * Presents a list of SearchFragment results in a grid: count, items and ids come straight from the
 * list and its positions, and each cell shows the result's section and chapter titles. The list is
 * kept by reference, not copied, so later changes to it appear once the grid is refreshed.
 */
package com.sylanix.apps.tamil.kalki.mohini.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylanix.apps.tamil.kalki.mohini.R;
import com.sylanix.apps.tamil.kalki.mohini.data.SearchFragment;

import java.util.List;

/**
 * One grid cell per search result, showing its section and chapter titles.
 */
public class SearchResultGridViewAdapter extends BaseAdapter {

    private Context context;
    private List<SearchFragment> searchResults;

    public SearchResultGridViewAdapter(Context context, List<SearchFragment> searchResults) {
        this.context = context;
        this.searchResults = searchResults;
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; both titles are set on every bind, so no stale text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_search, parent, false);
        }
        SearchFragment result = searchResults.get(position);
        ((TextView) convertView.findViewById(R.id.txt_search_section)).setText(result.sectionTitle);
        ((TextView) convertView.findViewById(R.id.txt_search_chapter)).setText(result.chapterTitle);
        return convertView;
    }
}
