package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filterable;

/**
 * A base adapter that is a {@link BaseAdapter} and also implements {@link Filterable} that provides
 * the method {@link #setResourceId(int)} which allows to specify
 * the resource ID for instantiating views.
 */
public abstract class ExtendedBaseAdapter extends BaseAdapter implements Filterable {

    /**
     * -1 is a sentinel meaning getView falls back to simple_spinner_item.
     */
    protected static final int RESOURCE_NOT_SPECIFIED = -1;
    protected final Context context;
    protected final LayoutInflater inflater;
    protected int resourceId = RESOURCE_NOT_SPECIFIED;

    public ExtendedBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int usedResourceId = resourceId == RESOURCE_NOT_SPECIFIED ? android.R.layout.simple_spinner_item : resourceId;
        return createViewFromResource(position, convertView, parent, usedResourceId);
    }

    /**
     * Drop-down rows always use simple_spinner_dropdown_item, whatever setResourceId was given.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Specifies a resource ID for instantiating views.
     * @param resourceId layout resource used by {@link #getView(int, View, ViewGroup)}
     * @return {@code this}, or the current instance of the class
     */
    public ExtendedBaseAdapter setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    /**
     * Subclasses inflate resource (or reuse convertView) and fill it for the given position.
     */
    protected abstract View createViewFromResource(int position, View convertView, ViewGroup parent, int resource);
}
