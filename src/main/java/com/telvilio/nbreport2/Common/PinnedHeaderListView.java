/*
 * Shows a header view floating over the top of the list, filled in by the adapter for whichever
 * row is first visible. The header is measured together with the list in onMeasure. It is placed
 * again after every layout by controlPinnedHeader. dispatchDraw draws it after the list's
 * children, so it covers them. controlPinnedHeader is public so a scroll listener can call it with
 * the new first visible row. It does nothing until setPinnedHeader has supplied a view and the
 * adapter implements PinnedHeaderAdapter.
 */
package com.telvilio.nbreport2.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws its group's header pinned over the top of the list; the adapter tells
 * the state for the first visible row: 0 no header, 1 pinned at the top, 2 pushed up by the next
 * group.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/**
		 * Any nonzero state other than 2 is handled like 1: the header is shown at the top at full
		 * alpha.
		 */
		int getPinnedHeaderState(int position);

		/**
		 * alpha runs from 255 down toward 0 as the next group pushes the header further off the
		 * top.
		 */
		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;
	private View mHeaderView;
	/**
	 * Set by controlPinnedHeader and read by dispatchDraw to decide whether to draw the header.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeader(View view) {
		mHeaderView = view;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child of the list, so it is measured here with the list's own
			// specs. Its size is kept and reused as the exact size in controlPinnedHeader.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		controlPinnedHeader(getFirstVisiblePosition());
	}

	public void controlPinnedHeader(int firstVisibleItem) {
		ListAdapter adapter = getAdapter();
		if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter)) {
			return;
		}
		PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
		int state = pinned.getPinnedHeaderState(firstVisibleItem);
		mHeaderVisible = state != 0;
		if (mHeaderVisible) {
			int y = 0;
			int alpha = MAX_ALPHA;
			View first = getChildAt(0);
			if (state == 2 && first != null && first.getBottom() < mHeaderHeight) {
				// Example: header height 40 and first row bottom at 30 give y = -10. The header is
				// laid out from -10 to 30, and alpha = 255 * 30 / 40 = 191.
				y = first.getBottom() - mHeaderHeight;
				alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
			}
			pinned.configurePinnedHeader(mHeaderView, firstVisibleItem, alpha);
			// the text may have changed: lay the header out again at its place
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(mHeaderWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mHeaderHeight, MeasureSpec.EXACTLY));
			mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
		}
		// Invalidates even when the state is 0, so a header drawn on the previous frame
		// disappears.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
