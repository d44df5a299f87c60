package com.norvania.gamealarm.widgets.slicenoodles;

import android.view.MotionEvent;

/**
 * Listener deciding whether a touch event should be intercepted.
 */

public interface InterceptTouchEventListener {
    /**
     * @param event  the motion event
     * @param startX x position when touch down
     * @param startY y position when touch down
     * @param isHorizontal current the sliding is horizontal
     * @param curPos the current item position
     */
    public boolean isIntercept(MotionEvent event, float startX,
                               float startY, boolean isHorizontal, int curPos);
}
