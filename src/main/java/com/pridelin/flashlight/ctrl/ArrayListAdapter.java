/*
 * Keeps rows in an internal list that subclasses draw through getView, using the shared inflater;
 * addItems appends and replaceItems swaps the contents, and both refresh the attached list.
 */
package com.pridelin.flashlight.ctrl;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter extends BaseListAdapter {
	
	private final List items = new ArrayList();
    public LayoutInflater inflater;
    
    public ArrayListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);					
	}
    
    public void addItems(List items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    };
    
    /**
     * Clears before adding, so the list ends up holding exactly the new items.
     */
    public void replaceItems(List items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    };

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row id equals the position, so ids shift when items are replaced.
     */
    public long getItemId(int position) {
        return position;
    }
}
