/*
 * Shows template classes as a checkable list whose ticks are recorded on private copies rather
 * than on the caller's objects. The constructor clones every class once. getView binds each row to
 * the clone at the same position and writes checkbox changes back to that clone, while getCount,
 * getItem and getItemId still read the original list. Callers collect the edited state afterwards
 * through getCloneQTemplateClassList.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClass;

import java.util.ArrayList;
import java.util.List;

public class QTemplateClassTypeAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    private List<QTemplateClass> qTemplateClasses;
    private List<QTemplateClass> cloneQTemplateClasses;

    public QTemplateClassTypeAdapter(Context context, List<QTemplateClass> classes) {
        qTemplateClasses = classes;
        inflater = LayoutInflater.from(context);
        // The clones are made only here, so the original list must keep its size afterwards, or
        // positions in the two lists stop matching.
        cloneQTemplateClasses = new ArrayList<>();
        for (QTemplateClass qTemplateClass : classes) {
            QTemplateClass clone = (QTemplateClass)qTemplateClass.clone();
            cloneQTemplateClasses.add(clone);
        }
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
        // A negative position is returned unchanged as the id instead of indexing the list.
        if (position < 0)
            return position;
        return qTemplateClasses.get(position).qTemplateClassId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QTemplateClass qTemplateClass = cloneQTemplateClasses.get(position);
        // A recycled convertView is reused, but a fresh holder is built on every call, so the view
        // lookups run each time.
        ViewHolder viewHolder = new ViewHolder(convertView, parent);
        viewHolder.type.setText(qTemplateClass.qTemplateClassName);
        viewHolder.checkBox.setChecked(qTemplateClass.isChecked());
        // The listener is replaced on every bind, so a recycled checkbox writes to the clone of
        // the row it now shows.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qTemplateClass.setChecked(viewHolder.checkBox.isChecked());
            }
        });
        viewHolder.root.setTag(viewHolder);
        return viewHolder.root;
    }

    public List<QTemplateClass> getCloneQTemplateClassList() {
        return cloneQTemplateClasses;
    }

    private class ViewHolder {
        public TextView type;
        public CheckBox checkBox;
        public final View root;

        ViewHolder(View root, ViewGroup viewGroup) {
            if (root == null)
                root = inflater.inflate(R.layout.class_list_item, viewGroup, false);
            this.root = root;
            type = this.root.findViewById(R.id.type);
            checkBox = this.root.findViewById(R.id.checkBox);
        }
    }
}
