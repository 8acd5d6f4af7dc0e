// Stand-in for the SlidingMenu library's SlidingMenu, written for this project (only the members the app calls).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A content frame with a left (behind) and a right (secondary) menu frame over it. Showing a menu
 * makes it visible and slides the content aside, keeping the behind offset of it in view.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;

    private static final int DURATION = 250;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mContent;
    private final FrameLayout mMenu;
    private final FrameLayout mSecondary;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mMenuRes;
    private int mSecondaryRes;
    private int mMode = LEFT;
    private int mOffset;
    private int mShadowWidth;
    private float mFade;
    private Drawable mShadow;
    private Drawable mSecondaryShadow;
    private FrameLayout mShowing;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;
    private Runnable mPending;

    public SlidingMenu(Context context) {
        super(context);
        mContent = new FrameLayout(context);
        mMenu = new FrameLayout(context);
        mSecondary = new FrameLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(mSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        mMenu.setVisibility(GONE);
        mSecondary.setVisibility(GONE);
    }

    public FrameLayout getContent() {
        return mContent;
    }

    public void setMenu(int layoutRes) {
        mMenuRes = inflateInto(mMenu, layoutRes, mMenuRes);
    }

    public void setSecondaryMenu(int layoutRes) {
        mSecondaryRes = inflateInto(mSecondary, layoutRes, mSecondaryRes);
    }

    // the same layout again keeps the views already there (and the fragments inside them)
    private int inflateInto(FrameLayout frame, int layoutRes, int current) {
        if (layoutRes != current || frame.getChildCount() == 0) {
            frame.removeAllViews();
            LayoutInflater.from(getContext()).inflate(layoutRes, frame, true);
        }
        return layoutRes;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    // this stand-in has no drag gestures, so there is no touch mode to set
    public void setTouchModeAbove(int mode) {
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadow = getResources().getDrawable(resId);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mMenu.getLayoutParams()).rightMargin = mOffset;
        ((LayoutParams) mSecondary.getLayoutParams()).leftMargin = mOffset;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        mFade = degree;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }

    public void showMenu() {
        show(mMenu, mSecondary, Math.max(0, getWidth() - mOffset), true);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mMode == LEFT_RIGHT) {
            show(mSecondary, mMenu, -Math.max(0, getWidth() - mOffset), animate);
        }
    }

    public void showContent() {
        if (mShowing == null) return;
        mShowing = null;
        mMenu.setVisibility(GONE);
        mSecondary.setVisibility(GONE);
        slide(0, true);
        report(new Runnable() {
            @Override
            public void run() {
                if (mClosedListener != null) mClosedListener.onClosed();
            }
        });
    }

    private void show(FrameLayout menu, FrameLayout other, int translation, boolean animate) {
        other.setVisibility(GONE);
        menu.setVisibility(VISIBLE);
        menu.animate().cancel();
        if (animate && mShowing != menu) {
            // Here the fade degree only sets the starting alpha of a fade-in of the whole menu
            // frame, whereas the library draws a black overlay over the behind view whose strength
            // follows the fade degree and how far the menu is open.
            menu.setAlpha(1 - mFade);
            menu.animate().alpha(1).setDuration(DURATION);
        } else {
            menu.setAlpha(1);
        }
        mShowing = menu;
        slide(translation, animate);
        report(new Runnable() {
            @Override
            public void run() {
                if (mOpenedListener != null) mOpenedListener.onOpened();
            }
        });
    }

    private void slide(float translation, boolean animate) {
        mContent.animate().cancel();
        if (animate) {
            mContent.animate().translationX(translation).setDuration(DURATION)
                    .setUpdateListener(a -> invalidate());
        } else {
            mContent.setTranslationX(translation);
            invalidate();
        }
    }

    // listeners hear of the change after the call returns, as at the end of a slide
    private void report(Runnable r) {
        if (mPending != null) mHandler.removeCallbacks(mPending);
        mPending = r;
        mHandler.post(r);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Drawable shadow = mShowing == mMenu ? mShadow : mShowing == mSecondary ? mSecondaryShadow : null;
        if (shadow == null || mShadowWidth <= 0) return;
        int left = (int) (mContent.getTranslationX() + (mShowing == mMenu ? -mShadowWidth : getWidth()));
        shadow.setBounds(left, 0, left + mShadowWidth, getHeight());
        shadow.draw(canvas);
    }
}
