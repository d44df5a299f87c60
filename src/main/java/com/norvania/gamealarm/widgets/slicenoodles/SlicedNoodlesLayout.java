/*
 * Frame layout that turns a horizontal drag into a slice: onInterceptTouchEvent records each press
 * and takes the gesture from the children once startSlice sees a move that is mostly horizontal
 * and past the touch slop, then onTouchEvent moves the whole layout with the finger through
 * translationX. On release the listener gets onSliceFinish when the drag went past a third of the
 * width; otherwise the layout animates back to 0. mStartX, mStartY and mSlicing are shared by both
 * handlers and reset on every press, and the listener is optional.
 */
package com.norvania.gamealarm.widgets.slicenoodles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a page that a horizontal slice across it takes away: the page follows the finger, and
 * past a third of its width the slice finishes, else it springs back.
 */
public class SlicedNoodlesLayout extends FrameLayout {

    private final int mTouchSlop;
    private SliceListener mSliceListener;
    private float mStartX;
    private float mStartY;
    private boolean mSlicing;

    public SlicedNoodlesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSliceListener(SliceListener listener) {
        mSliceListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates are used because the layout itself moves under the finger,
            // which would shift coordinates taken relative to it.
            mStartX = event.getRawX();
            mStartY = event.getRawY();
            mSlicing = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return startSlice(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press no child took arrives here directly, so the start point is recorded
                // through the same code as an intercepted one.
                onInterceptTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mSlicing || startSlice(event)) {
                    setTranslationX(event.getRawX() - mStartX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSlicing) {
                    mSlicing = false;
                    float distance = event.getRawX() - mStartX;
                    // With a width of 480 a drag must exceed 160 px: 48 px springs back, 240 px
                    // finishes. The direction is passed as 1 or -1, and with no listener the
                    // layout always springs back.
                    if (Math.abs(distance) > getWidth() / 3f && mSliceListener != null) {
                        mSliceListener.onSliceFinish(0, distance > 0 ? 1 : -1);
                    } else {
                        animate().translationX(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A move that is more horizontal than vertical and longer than the touch slop starts a slice.
     */
    private boolean startSlice(MotionEvent event) {
        float dx = event.getRawX() - mStartX;
        // Once mSlicing is set, later moves skip this test, so onSliceStart fires once per
        // gesture.
        if (!mSlicing && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getRawY() - mStartY)) {
            mSlicing = true;
            if (mSliceListener != null) {
                mSliceListener.onSliceStart(0, dx > 0 ? 1 : -1);
            }
        }
        return mSlicing;
    }
}
