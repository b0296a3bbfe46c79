/*
 * Stand-in for StickyListHeaders 1.x (com.emilsjolander.components.stickylistheaders), which no
 * registry serves. This is the adapter contract: a ListAdapter that also gives each row a header id
 * and a header view; rows with the same header id share one section header.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows are grouped under section headers.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * Returns the header view of the section that the row at position belongs to.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * Returns the id of the row's section; consecutive rows with equal ids share a header.
	 */
	long getHeaderId(int position);

}
