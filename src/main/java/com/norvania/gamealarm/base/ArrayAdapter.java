/*
 * Backs a list view with an in-memory list that subclasses render through getView. Each mutator
 * changes the list while holding a lock on it, then calls notifyDataSetChanged so attached views
 * refresh. Calling setNotifyOnChange(false) before a batch of changes pauses those refreshes. An
 * explicit notifyDataSetChanged call then shows the whole batch and turns per-change refreshing
 * back on.
 */
package com.norvania.gamealarm.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ArrayAdapter<T> extends BaseAdapter {
    private List<T> mObjects = new ArrayList<T>();
    /**
     * When this is false, mutators skip the refresh. notifyDataSetChanged sets it back to true.
     */
    private boolean mNotifyOnChange = true;

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public int getPosition(T item) {
        return mObjects.indexOf(item);
    }

    public boolean isContains(T object) {
        return mObjects.contains(object);
    }

    public void add(T object) {
        synchronized (mObjects) {
            mObjects.add(object);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other mutators, this never calls notifyDataSetChanged. The caller must call it
     * for views to show the new item.
     */
    public void set(int position, T object) {
        synchronized (mObjects) {
            mObjects.set(position, object);
        }
    }

    public void replace(Collection<? extends T> collection) {
        replace(collection, true);
    }

    /**
     * This overload uses its own flag rather than mNotifyOnChange. Passing false skips the refresh
     * even when notification is on, and passing true refreshes even while it is paused.
     */
    public void replace(Collection<? extends T> collection, boolean isNotifyOnChange) {
        synchronized (mObjects) {
            mObjects.clear();
            mObjects.addAll(collection);
        }
        if (isNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public void replace(T... items) {
        synchronized (mObjects) {
            mObjects.clear();
            Collections.addAll(mObjects, items);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (mObjects) {
            mObjects.addAll(collection);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public void addAll(T... items) {
        synchronized (mObjects) {
            Collections.addAll(mObjects, items);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void insert(T object, int index) {
        synchronized (mObjects) {
            mObjects.add(index, object);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void remove(T object) {
        synchronized (mObjects) {
            mObjects.remove(object);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        synchronized (mObjects) {
            mObjects.clear();
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resetting the flag here makes setNotifyOnChange(false) last only until the next refresh.
        // For example, disable it, add three items silently, then call this once to show all three
        // and resume per-change refreshes.
        mNotifyOnChange = true;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
