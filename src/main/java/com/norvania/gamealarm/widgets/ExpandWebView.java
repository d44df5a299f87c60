/*
 * Passes touches in the bottom 200 dp of the WebView's visible area to the WebView itself by
 * telling the parent not to intercept them.
 */
package com.norvania.gamealarm.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.webkit.WebView;

public class ExpandWebView extends WebView {
  private float expandThreshold;

  private Rect visibleRect = new Rect();

  public ExpandWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Converts 200 dp to pixels, so on a screen with density 2 the threshold is 400 px.
    expandThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, context.getResources()
        .getDisplayMetrics());
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // With a visible bottom of 1000 and a threshold of 400, only touches where y is greater than
    // 600 and less than 1000 are kept from the parent.
    getLocalVisibleRect(visibleRect);
    int y = (int) ev.getY();
    // Touches near the bottom edge keep the parent from intercepting them.
    if (y < visibleRect.bottom && y > visibleRect.bottom - expandThreshold) {
      if (getParent() != null) {
        getParent().requestDisallowInterceptTouchEvent(true);
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

}
