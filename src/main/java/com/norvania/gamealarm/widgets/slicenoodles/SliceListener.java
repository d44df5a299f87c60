package com.norvania.gamealarm.widgets.slicenoodles;

/**
 * Listener for slice state changes.<br>
 * 侧滑算法的状态监听器
 */
public interface SliceListener {
    /**
     * Call when slice start.<br>
     * @param fromPos the current item position.
     * @param toPos   the target   item position.
     */
    public void onSliceStart(int fromPos, int toPos);

    /**
     * Call when slice finish.<br>
     * @param fromPos the current item position.
     * @param toPos   the target   item position.
     */
    public void onSliceFinish(int fromPos, int toPos);
}
