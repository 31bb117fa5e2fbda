/*
 * Presents a BushTree as a flat, indented list for Android list and spinner widgets.
 * BushTreeMapper keeps position-keyed maps of tree nodes, levels and indexes, plus an
 * id-to-position map, and every count, item, id and row is read from them. Rows are styled by tree
 * depth and indented with one tab per level. The inner DataFilter stores a lowercased constraint
 * and asks the mapper to recompute positions before the list is notified. Subclasses must
 * implement update() and can swap the tree through setBushTree.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

public abstract class BushTreeAdapter extends ChainedBaseAdapter {
    protected BushTreeMapper.Filter dataFilter;
    protected BushTreeMapper bushTreeMapper;
    private boolean showIndexes = false;

    BushTreeAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        bushTreeMapper = new BushTreeMapper();
        // The mapper gets whatever dataFilter holds at construction, together with an empty
        // BushTree; setDataFilter and setBushTree later replace both on this same mapper.
        bushTreeMapper.setFilter(dataFilter);
        bushTreeMapper.setBushTree(new BushTree());
    }
    private static String getIndent(int level, String indentWrapper) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append(indentWrapper);
        }
        return sb.toString();
    }

    void setDataFilter(BushTreeMapper.Filter dataFilter) {
        this.dataFilter = dataFilter;
        bushTreeMapper.setFilter(dataFilter);
    }

    @Override
    public int getCount() {
        return bushTreeMapper.getTreeNodeMap().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        long id;
        // A String id, a null id and a missing node are all hashed with Guava's Objects.hashCode,
        // so a null id and an unmapped position get the same value. Any other id type is cast to
        // Number and used as its long value.
        TreeNode node = getItemAtPosition(position);
        if (node != null) {
            Object obj = node.getId();
            if (obj == null)
                id = Objects.hashCode((String) null);
            else if (obj.getClass() == String.class)
                id = Objects.hashCode((String) obj);
            else
                id = ((Number) obj).longValue();
        } else {
            id = Objects.hashCode((String) null);
        }
        return id;
    }

    @Override
    public Filter getFilter() {
        // The cast succeeds only when dataFilter is also an android Filter, as DataFilter is.
        return (Filter) dataFilter;
    }

    public String getName(int position) {
        // With indexes shown, the index-map entry and a space come before the node text, so index
        // 3 and node "Kitchen" give "3 Kitchen".
        if (showIndexes)
            return bushTreeMapper.getIndexMap().get(position) + " " + getItemAtPosition(position).toString();
        else
            return getItemAtPosition(position).toString();
    }

    public int getItemPosition(TreeNode treeNode) {
        return bushTreeMapper.getPositionMap().get(treeNode.getId());
    }

    public void setShowIndexes(boolean showIndexes) {
        this.showIndexes = showIndexes;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent,
                                          int resource) {
        TextView text;
        if (convertView == null) {
            text = (TextView) inflater.inflate(resource, parent, false);
        } else {
            text = (TextView) convertView;
        }
        int level = bushTreeMapper.getLevelMap().get(position);
        // The closed spinner item always uses the plain style. Dropdown or list rows use large
        // highlighted text at level 0, normal highlighted text at level 1, and plain text deeper
        // down.
        if (resource == android.R.layout.simple_spinner_item) {
            setTextAppearance(text, R.color.text_primary, R.dimen.text_size_normal);
        } else {
            switch (level) {
                case 0:
                    setTextAppearance(text, R.color.text_highlighted, R.dimen.text_size_large);
                    break;
                case 1:
                    setTextAppearance(text, R.color.text_highlighted, R.dimen.text_size_normal);
                    break;
                default:
                    setTextAppearance(text, R.color.text_primary, R.dimen.text_size_normal);
            }
        }
        String data = getName(position);
        // One tab is added per level, so a level-2 node "Exit" shows as two tabs followed by
        // "Exit".
        if (!Strings.isNullOrEmpty(data))
            text.setText(getIndent(level, "\t") + data);
        return text;
    }


    protected void setBushTree(BushTree bushTree) {
        this.bushTreeMapper.setBushTree(bushTree);
    }

    private void setTextAppearance(TextView text, int colorId, int sizeId) {
        Resources resources = context.getResources();
        text.setTextColor(resources.getColor(colorId));
        // The size is set in raw pixels because getDimensionPixelSize has already converted the
        // dimension, so it is not scaled a second time.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(sizeId));
    }

    private TreeNode getItemAtPosition(int position) {
        return bushTreeMapper.getTreeNodeMap().get(position);
    }

    class DataFilter extends Filter implements BushTreeMapper.Filter {
        private String constraint;
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // No results are built on the filtering thread; publishResults receives null and does
            // all of the work.
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The constraint is stored in lowercase before mapPositions rebuilds the maps, so the
            // mapping sees the new constraint through accept.
            this.constraint = constraint == null ? null : constraint.toString().toLowerCase();
            bushTreeMapper.mapPositions();
            notifyDataSetChanged();
        }

        @Override
        public boolean accept(TreeNode treeNode) {
            // A null constraint accepts every node; otherwise the match is a case-insensitive
            // substring test on toString, so "fire" accepts "Fire Exit".
            return constraint == null || treeNode.toString().toLowerCase().contains(constraint);
        }
    }
}
