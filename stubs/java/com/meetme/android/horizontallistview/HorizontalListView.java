// Stand-in for the horizontal list view library's com.meetme.android.horizontallistview.HorizontalListView
// (not served on Maven Central): an AdapterView that lays all of its adapter's views out in one row,
// left to right, scrolls them by drag and reports a tap on a row as an item click. It makes every
// row at once, which suits the short category lists it shows.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private final int mTouchSlop;
	private float mDownX, mLastX;
	private boolean mDragging;
	private int mContentWidth;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}

		@Override
		public void onInvalidated() {
			fillRows();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		scrollTo(0, 0);
		fillRows();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	// Builds one child per adapter item, reusing the present child at that place as convertView.
	private void fillRows() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vertical = getPaddingTop() + getPaddingBottom();
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int childWidthSpec = params.width > 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vertical, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		mContentWidth = left + getPaddingRight();
		scrollTo(getScrollX(), 0);
	}

	// Keeps the row inside its bounds: from its first item to its last one at the right edge.
	@Override
	public void scrollTo(int x, int y) {
		int max = Math.max(0, mContentWidth - getWidth());
		super.scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				scrollTo(getScrollX() + (int) (mLastX - ev.getX()), 0);
				mLastX = ev.getX();
			}
			break;
		// On release a drag simply stops where the finger left it; the library goes on scrolling
		// with the finger's speed as a fling.
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				clickAt((int) ev.getX() + getScrollX(), (int) ev.getY());
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	private void clickAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
