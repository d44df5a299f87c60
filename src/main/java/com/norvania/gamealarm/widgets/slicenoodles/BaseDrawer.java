package com.norvania.gamealarm.widgets.slicenoodles;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Base class draw within a single slice.<br>
 * 继承这个类，在每个Slice内描绘图形
 */

public abstract class BaseDrawer {
    /**
     * Called once per slice. Draw only inside sliceRectF for slice sliceIndex.
     */
    public abstract void draw(Canvas canvas, RectF sliceRectF,int sliceIndex);
}
