/*
 * Base for list adapters. It keeps an inflater and the item list given at construction, and
 * answers count, item and id from that list, leaving getView to subclasses.
 */
package com.solvodor.param.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类实现getView
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected LayoutInflater m_inflater;

    protected List<T> items;

    public BaseListAdapter(Context c, List<T> items) {
        this.m_inflater = LayoutInflater.from(c);
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list is read live rather than copied, so changes show after notifyDataSetChanged.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items move.
        return position;
    }

}
