/*
 * Base wheel adapter that inflates one row layout and sets the text of a TextView inside it:
 * getItem fills it with the subclass's getItemText, and getEmptyItem with null for padding rows.
 * It keeps a plain list of observers, so a subclass calls notifyDataChanged after changing its
 * items, which makes a WheelView using it rebuild its rows. Both resource ids must be set before
 * the first row is built.
 */
package com.norvania.gamealarm.widgets.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel adapter whose rows are one layout with a text view; subclasses give each row's text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private final LayoutInflater mInflater;
    /**
     * A list, so the same observer registered twice is notified twice, and one remove drops only
     * one copy.
     */
    private final List<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();
    private int mItemResourceId;
    private int mItemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItemResource(int itemResourceId) {
        mItemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        mItemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, getItemText(index));
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return bindText(convertView, parent, null);
    }

    private View bindText(View convertView, ViewGroup parent, CharSequence text) {
        // A view passed in is refilled in place; otherwise a new row is inflated without attaching
        // it, leaving the caller to add it to the parent.
        View view = convertView != null ? convertView : mInflater.inflate(mItemResourceId, parent, false);
        ((TextView) view.findViewById(mItemTextResourceId)).setText(text);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservers.remove(observer);
    }

    /**
     * Tells the registered observers that the items changed.
     */
    protected void notifyDataChanged() {
        for (DataSetObserver observer : mObservers) {
            observer.onChanged();
        }
    }
}
