/*
 * Backs a chained selector of template classes. setQTemplateClasses supplies a name-sorted copy of
 * the classes, createViewFromResource renders each one as a single TextView, and the shared data
 * bundle carries the chosen class. update does nothing, so the list changes only through
 * setQTemplateClasses, and no filter is offered.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.database.entities.QTemplateClass;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateClassHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QTemplateClassesAdapter extends ChainedBaseAdapter {

    private List<QTemplateClass> qTemplateClasses;

    QTemplateClassesAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        // Starts with an empty list so that getCount and getItemId work before any data arrives.
        this.setQTemplateClasses(new ArrayList<QTemplateClass>());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return qTemplateClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return qTemplateClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // With an empty list the position itself is returned as the id.
        if (qTemplateClasses.size() > 0)
            return qTemplateClasses.get(position).qTemplateClassId;
        else
            return position;
    }

    /**
     * Returns a Filter that allows the adapter to filter its data set. Filtering
     * is usually performed using a separate thread.
     *
     * @return a filter used to constrain this adapter's data set or null if this
     * adapter does not require filtering
     */
    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public void update() {
        
    }

    /**
     * Swaps the class selected in the bundle for the instance with the same id from the bundle's
     * class map. A selection missing from the map becomes null, and no selection stays null.
     */
    public void selectValidQTemplateClass() {
        QTemplateClass qTemplateClass = QTemplateClassHelper.getObjectFromBundle(dataBundle);
        if (qTemplateClass != null) {
            qTemplateClass = QTemplateClassHelper.getMapFromBundle(dataBundle)
                    .get(Long.valueOf(qTemplateClass.qTemplateClassId));
        }
        QTemplateClassHelper.putObjectToBundle(dataBundle, qTemplateClass);
    }

    /**
     * Matches by qTemplateClassId first. Only when no id matches does it fall back to indexOf,
     * which compares with equals and returns -1 when nothing is found.
     */
    int getItemPosition(QTemplateClass qTemplateClass) {
        for (int i = 0; i < qTemplateClasses.size(); i++) {
            if (qTemplateClasses.get(i).qTemplateClassId == qTemplateClass.qTemplateClassId) {
                return i;
            }

        }

        return qTemplateClasses.indexOf(qTemplateClass);
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resId) {
        TextView tv;
        if (convertView == null) {
            tv = (TextView)inflater.inflate(resId, parent, false);
        } else
            tv = (TextView)convertView;
        tv.setText(qTemplateClasses.get(position).qTemplateClassName);
        return tv;
    }

    void setQTemplateClasses(List<QTemplateClass> classes) {
        // Copies before sorting, so the caller's list keeps its original order.
        qTemplateClasses = new ArrayList<>(classes);
        Collections.sort(qTemplateClasses, new NameComparator());
    }
}
