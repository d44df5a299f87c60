package com.norvania.gamealarm.widgets.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies item views to a wheel. Positions outside the item range get getEmptyItem instead of
 * getItem. convertView may be reused to avoid inflating new views. Registered observers are told
 * when the data changes.
 */
public interface WheelViewAdapter {
    /**
     * Return the view for wheel item
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the curView for wheel item
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Return the item views count
     * @return the item views count
     */
    int getItemsCount();
    
    /**
     * Return the view placed when items are out of range
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the curView for empty item
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this adapter via
     * registerDataSetObserver
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
