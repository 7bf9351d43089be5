// Stand-in for the SlidingMenu library: the content sits above, the menu of behindWidth lies behind
// at the left and shows when the content is moved aside. No swipe gestures; the touch mode is only kept.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private int mBehindWidth = LayoutParams.MATCH_PARENT;
    private Drawable mShadowDrawable;
    private int mTouchModeAbove;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(INVISIBLE);
        addView(mBehind, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.START));
        mAbove = new FrameLayout(context);
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view);
    }

    public void setBehindWidth(int width) {
        mBehindWidth = width;
        mBehind.getLayoutParams().width = width;
        mBehind.requestLayout();
        if (mMenuShowing)
            showMenu();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    public void setTouchModeAbove(int i) {
        mTouchModeAbove = i;
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(VISIBLE);
        // The content moves in one step, while the library's showMenu() slides it across with an
        // animation.
        mAbove.setTranslationX(mBehindWidth >= 0 ? mBehindWidth : getWidth());
        invalidate();
    }

    public void showContent() {
        mMenuShowing = false;
        mAbove.setTranslationX(0);
        mBehind.setVisibility(INVISIBLE);
        invalidate();
    }

    // While the menu shows, a tap on the part of the content still in sight closes it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mMenuShowing && ev.getX() >= mAbove.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mMenuShowing)
            return false;
        if (ev.getAction() == MotionEvent.ACTION_UP)
            showContent();
        return true;
    }

    // The shadow lies along the left edge of the moved content, as wide as the drawable.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuShowing && mShadowDrawable != null && mShadowDrawable.getIntrinsicWidth() > 0) {
            int right = (int) mAbove.getTranslationX();
            mShadowDrawable.setBounds(right - mShadowDrawable.getIntrinsicWidth(), 0, right, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
