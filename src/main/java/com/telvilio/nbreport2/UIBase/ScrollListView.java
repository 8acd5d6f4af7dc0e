/*
 * Adds pull-to-refresh to a list through a state machine of DONE, PULL, RELEASE and REFRESHING,
 * driven by onTouchEvent. A TextView header sits as the list's first row, hidden by negative top
 * padding. Dragging down while the first row is visible reveals it by half the finger's travel.
 * Letting go in RELEASE switches to REFRESHING and calls the listener, and the header stays open
 * until onRefreshComplete. Every event is still passed to ListView, so normal scrolling keeps
 * working.
 */
package com.telvilio.nbreport2.UIBase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that is reloaded by pulling it down from the top: a header row shows 下拉刷新 /
 * 松开刷新 / 正在刷新..., and letting go past the header's height calls onRefresh.
 */
public class ScrollListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /**
     * Finger travel is divided by this, so the header moves at half the finger's speed.
     */
    private static final int RATIO = 2;

    private TextView header;
    private int headHeight;
    private int pad;
    private int state = DONE;
    /**
     * True only while the gesture started, or has since arrived, with the first row visible.
     */
    private boolean recording;
    private float startY;
    private OnRefreshListener refreshListener;

    public ScrollListView(Context context) {
        super(context);
        init(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, pad, 0, pad);
        header.setText("下拉刷新");
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measured with no limits so the height, which is the text plus 2 × pad, is known before
        // the first layout.
        headHeight = header.getMeasuredHeight();
        // Added as a non-selectable row at position 0, so adapter rows start at position 1.
        addHeaderView(header, null, false);
        showHeader(-headHeight);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Has to be called once the refresh work ends. Until then the state stays REFRESHING and new
     * pulls are ignored.
     */
    public void onRefreshComplete() {
        state = DONE;
        header.setText("下拉刷新");
        showHeader(-headHeight);
    }

    // top offsets the header: -headHeight hides it, 0 shows it whole
    private void showHeader(int top) {
        // With top = -headHeight the top padding becomes pad - headHeight, which is negative and
        // pulls the text up out of the row.
        header.setPadding(0, pad + top, 0, pad);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A touch that starts below the top of the list does not record yet.
            recording = getFirstVisiblePosition() == 0;
            startY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // A gesture that started further down begins recording once the list reaches the top.
            // startY is reset so the pull is measured from that point.
            if (!recording && getFirstVisiblePosition() == 0) {
                recording = true;
                startY = event.getY();
            }
            if (recording && state != REFRESHING) {
                // Example with headHeight 90: a 200 px drag gives dy 100, which is RELEASE, and
                // the header is pushed 10 below its full height. A 120 px drag gives dy 60, which
                // is PULL, with the header still 30 hidden.
                int dy = (int) (event.getY() - startY) / RATIO;
                if (dy > 0) {
                    state = dy >= headHeight ? RELEASE : PULL;
                    header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                    showHeader(dy - headHeight);
                } else if (state != DONE) {
                    state = DONE;
                    showHeader(-headHeight);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // CANCEL never triggers a refresh, and neither does RELEASE when no listener is set.
            if (event.getAction() == MotionEvent.ACTION_UP && state == RELEASE && refreshListener != null) {
                state = REFRESHING;
                header.setText("正在刷新...");
                showHeader(0);
                refreshListener.onRefresh();
            } else if (state != REFRESHING) {
                state = DONE;
                showHeader(-headHeight);
            }
            recording = false;
            break;
        }
        return super.onTouchEvent(event);
    }
}
