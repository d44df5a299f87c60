/*
 * Vertical picker built from LinearLayout children: buildItems adds mVisibleItems rows plus one
 * hidden row at each end from the adapter around mCurrentItem, and the view's own scroll position
 * shows them shifted by one row height minus mScrollingOffset. Touch input feeds scroll, which
 * moves the offset and, each time a whole row is passed, changes mCurrentItem and rebuilds the
 * rows, keeping the offset under one row. The adapter's observer rebuilds on data changes, and
 * onMeasure sizes the wheel to mVisibleItems rows of the first child's height.
 */
package com.norvania.gamealarm.widgets.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.norvania.gamealarm.widgets.wheel.adapters.WheelViewAdapter;

/**
 * A vertical picker. It shows getVisibleItems rows around the current item, plus one hidden row at
 * each edge for dragging; a drag or fling moves the current item and settles on a row. The
 * foreground marks the middle row.
 */
public class WheelView extends LinearLayout {

    /** A fling goes on as far as its velocity carries it in this time. */
    private static final float FLING_SECONDS = 0.25f;

    private WheelViewAdapter mViewAdapter;
    /**
     * An odd count keeps the current item in the middle row: with 5, children 0 to 6 hold items
     * current−3 to current+3, and children 1 to 5 are visible.
     */
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private int mItemHeight;
    /** How far the rows are dragged down from their settled place, in pixels. */
    private int mScrollingOffset;
    private float mLastY;
    private VelocityTracker mVelocityTracker;
    private Drawable mForeground;

    /**
     * Rebuilds the rows whenever the adapter reports a change; setViewAdapter moves it from the
     * old adapter to the new one so the old adapter stops driving this view.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildItems();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        buildItems();
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        mForeground = getResources().getDrawable(resource);
        invalidate();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        buildItems();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * An index outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (mViewAdapter != null && index >= 0 && index < mViewAdapter.getItemsCount()) {
            mCurrentItem = index;
            mScrollingOffset = 0;
            buildItems();
        }
    }

    /**
     * Rows from one above the visible window to one below it, empty ones outside the items.
     */
    private void buildItems() {
        removeAllViews();
        if (mViewAdapter == null) {
            return;
        }
        int count = mViewAdapter.getItemsCount();
        // Clamps the current item to the item range; with zero items count − 1 is −1, the index
        // becomes 0, and every row built is an empty one.
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, count - 1));
        // With 5 visible rows and item 10 the loop builds items 7 to 13, the first and last being
        // the hidden drag rows.
        int first = mCurrentItem - mVisibleItems / 2 - 1;
        for (int i = first; i <= first + mVisibleItems + 1; i++) {
            // No row view is reused: convertView is passed as null, and removeAllViews has already
            // dropped the old children.
            addView(i >= 0 && i < count ? mViewAdapter.getItem(i, null, this) : mViewAdapter.getEmptyItem(null, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with unspecified height so each row takes its natural height; the
        // first row's height then stands for every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mItemHeight = getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
        // resolveSize honours an exact or at-most limit from the parent; 48 px rows with 5 visible
        // ask for 240 px.
        setMeasuredDimension(getMeasuredWidth(), resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scrolling down one row hides the top drag row; a positive offset pulls the content down,
        // so offset 10 with 48 px rows scrolls to 38.
        scrollTo(0, mItemHeight - mScrollingOffset);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mForeground != null) {
            // The middle visible row lies mVisibleItems / 2 rows below the visible top: scroll 48
            // with five 48 px rows puts it at 144, which is child 3, the current item.
            int top = getScrollY() + mVisibleItems / 2 * mItemHeight;
            mForeground.setBounds(0, top, getWidth(), top + mItemHeight);
            mForeground.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an adapter or a measured row height there is nothing to move, and scroll divides
        // by mItemHeight.
        if (mViewAdapter == null || mItemHeight == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag away partway through the
                    // gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down gives a positive dy, which moves the rows down toward
                // earlier items.
                scroll((int) (event.getY() - mLastY));
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second: a fling of 2000 px/s adds 500 px of travel over
                // FLING_SECONDS.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    scroll((int) (velocity * FLING_SECONDS));
                }
                // Settle on the nearest row.
                int rows = Math.round((float) mScrollingOffset / mItemHeight);
                // Offset 30 with 48 px rows rounds to one row, so scroll adds 18 to reach 48,
                // which moves the current item up by one and brings the offset back to 0.
                scroll(rows * mItemHeight - mScrollingOffset);
                // The tracker goes back to its pool and the field is cleared so the next press
                // obtains a fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * Moves the rows down by dy pixels; each whole row passed moves the current item, which stops
     * at the first and the last item.
     */
    private void scroll(int dy) {
        mScrollingOffset += dy;
        // Integer division truncates toward zero, so only whole rows count: offset 100 with 48 px
        // rows moves back two items and leaves 4, and −100 moves forward two and leaves −4.
        int item = mCurrentItem - mScrollingOffset / mItemHeight;
        int clamped = Math.max(0, Math.min(item, mViewAdapter.getItemsCount() - 1));
        mScrollingOffset -= (mCurrentItem - clamped) * mItemHeight;
        if (clamped != item) {
            // The clamp bit, so the wheel is at its first or last item and the rest of the drag is
            // dropped: item 0 with offset 60 stays at item 0 with offset 0, keeping the rows from
            // being pulled past the ends.
            mScrollingOffset = 0;
        }
        if (clamped != mCurrentItem) {
            mCurrentItem = clamped;
            buildItems();
        }
        // Same formula as onLayout, so the rows move at once without waiting for a new layout.
        scrollTo(0, mItemHeight - mScrollingOffset);
    }
}
