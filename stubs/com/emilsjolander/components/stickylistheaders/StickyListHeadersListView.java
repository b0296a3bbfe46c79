/*
 * Stand-in for StickyListHeaders 1.x (com.emilsjolander.components.stickylistheaders), which no
 * registry serves. StickyListHeadersListView is a plain ListView that wraps a
 * StickyListHeadersAdapter so that each row starting a new section shows the section header above
 * it, and, when headers are sticky, draws the current section's header pinned at the top.
 * Positions, header and footer views, counts and listeners are ListView's own.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView with section headers taken from a StickyListHeadersAdapter.
 */
public class StickyListHeadersListView extends ListView {

	private boolean areHeadersSticky = true;
	private AdapterWrapper wrapper;

	/** The pinned header, cached for its section id. */
	private View stickyHeader;
	private long stickyHeaderId;
	private boolean stickyHeaderValid;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			stickyHeaderValid = false;
			invalidate();
		}

		@Override
		public void onInvalidated() {
			stickyHeaderValid = false;
			invalidate();
		}
	};

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the adapter; a StickyListHeadersAdapter is wrapped so its rows show section headers.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (wrapper != null) {
			wrapper.delegate.unregisterDataSetObserver(observer);
			wrapper = null;
		}
		stickyHeader = null;
		stickyHeaderValid = false;

		if (adapter instanceof StickyListHeadersAdapter) {
			StickyListHeadersAdapter sticky = (StickyListHeadersAdapter) adapter;
			wrapper = adapter instanceof SectionIndexer ? new SectionIndexerAdapterWrapper(getContext(), sticky) : new AdapterWrapper(getContext(), sticky);
			sticky.registerDataSetObserver(observer);
			super.setAdapter(wrapper);
		} else {
			super.setAdapter(adapter);
		}
	}

	/**
	 * Whether the current section's header stays pinned at the top while scrolling.
	 */
	public void setAreHeadersSticky(boolean areHeadersSticky) {
		if (this.areHeadersSticky != areHeadersSticky) {
			this.areHeadersSticky = areHeadersSticky;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (areHeadersSticky && wrapper != null && getChildCount() > 0) {
			drawStickyHeader(canvas);
		}
	}

	/**
	 * Draws the header of the first visible row's section at the top; the next section's header
	 * pushes it up as it arrives.
	 */
	private void drawStickyHeader(Canvas canvas) {
		int position = getFirstVisiblePosition() - getHeaderViewsCount();
		if (position < 0 || position >= wrapper.getCount()) {
			return;
		}
		int top = getPaddingTop();
		View first = getChildAt(0);
		if (first instanceof WrapperView && ((WrapperView) first).hasHeader() && first.getTop() >= top) {
			// the row's own header is fully in place
			return;
		}

		long headerId = wrapper.delegate.getHeaderId(position);
		if (!stickyHeaderValid || stickyHeader == null || headerId != stickyHeaderId) {
			stickyHeader = wrapper.delegate.getHeaderView(position, stickyHeader, this);
			stickyHeaderId = headerId;
			stickyHeaderValid = true;
		}
		if (stickyHeader == null) {
			return;
		}

		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = stickyHeader.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, width, height);

		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof WrapperView && ((WrapperView) child).hasHeader()) {
				offset = Math.min(0, child.getTop() - top - height);
				break;
			}
		}

		int saved = canvas.save();
		canvas.clipRect(getPaddingLeft(), top, getPaddingLeft() + width, top + height);
		canvas.translate(getPaddingLeft(), top + offset);
		stickyHeader.draw(canvas);
		canvas.restoreToCount(saved);
	}

	/**
	 * One row of the wrapped list: the section header (when the row starts a section) above the
	 * adapter's own row view.
	 */
	static class WrapperView extends LinearLayout {
		View item;
		View header;
		private boolean showHeader;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		boolean hasHeader() {
			return showHeader;
		}

		/**
		 * Shows header (or none) above item, changing the children only when they differ.
		 */
		void update(View item, View header) {
			if (header != null) {
				this.header = header;
			}
			showHeader = header != null;
			int count = showHeader ? 2 : 1;
			if (getChildCount() == count && getChildAt(count - 1) == item && (!showHeader || getChildAt(0) == header)) {
				this.item = item;
				return;
			}
			removeAllViews();
			if (showHeader) {
				detach(header);
				addView(header);
			}
			detach(item);
			addView(item);
			this.item = item;
		}

		private static void detach(View view) {
			ViewParent parent = view.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
		}
	}

	/**
	 * Wraps each adapter row in a WrapperView and forwards everything else to the adapter.
	 */
	static class AdapterWrapper implements ListAdapter {
		final StickyListHeadersAdapter delegate;
		private final Context context;

		AdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
			this.context = context;
			this.delegate = delegate;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView wrapperView = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(context);
			View item = delegate.getView(position, wrapperView.item, parent);
			View header = null;
			if (position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1)) {
				header = delegate.getHeaderView(position, wrapperView.header, wrapperView);
			}
			wrapperView.update(item, header);
			return wrapperView;
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return delegate.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			delegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public String toString() {
			return delegate.toString();
		}
	}

	/**
	 * An AdapterWrapper that also forwards SectionIndexer, for the fast scroller.
	 */
	static class SectionIndexerAdapterWrapper extends AdapterWrapper implements SectionIndexer {
		SectionIndexerAdapterWrapper(Context context, StickyListHeadersAdapter delegate) {
			super(context, delegate);
		}

		@Override
		public Object[] getSections() {
			return ((SectionIndexer) delegate).getSections();
		}

		@Override
		public int getPositionForSection(int section) {
			return ((SectionIndexer) delegate).getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return ((SectionIndexer) delegate).getSectionForPosition(position);
		}
	}

}
