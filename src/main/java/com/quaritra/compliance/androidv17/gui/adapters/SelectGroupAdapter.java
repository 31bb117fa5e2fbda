/*
 * Shows groups as an indented tree in a RecyclerView, with name filtering and a default group with
 * id -2 labelled with the formatted "all" plural. The constructor builds a BushTreeMapper over the
 * groups and keeps the list, the tree and a selected group in its own DataBundle. The item count,
 * each row's node and its indent level all come from the mapper's maps. filterList hands text to
 * DataFilter, which stores it, has the mapper remap positions and then notifies the view. Row taps
 * send the tapped node's id to the fragment through GroupClicked.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.fragments.SelectGroupFragment;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.TreeNode;

import java.util.List;
import java.util.Locale;

public class SelectGroupAdapter extends RecyclerView.Adapter<SelectGroupAdapter.GroupViewHolder> {

    /**
     * Created fresh in initBushTree and used only by this adapter.
     */
    private DataBundle dataBundle;
    /**
     * Its position maps decide the item count and what each row binds.
     */
    private BushTreeMapper bushTreeMapper;
    private List<Group> groupList;
    /**
     * Holds the same DataFilter object as dataFilter: the Android Filter side drives filterList,
     * and the mapper side is asked per node.
     */
    private Filter filter;
    private GroupClicked groupClicked;
    private final Group defaultGroup;
    private BushTreeMapper.Filter dataFilter;

    public SelectGroupAdapter(List<Group> treeNodes, SelectGroupFragment fragment) {
        this.groupList = treeNodes;

        this.groupClicked = fragment;

        final CustomNameFormatter customNameFormatter = new CustomNameFormatter(fragment.getResources());
        defaultGroup = new Group();
        defaultGroup.groupId = -2L;
        defaultGroup.groupName = customNameFormatter.formatPlural(R.string.all, CustomNames.GROUP);
        // The default group must exist first, because initBushTree passes it to the mapper and
        // uses it as the fallback selection.
        initBushTree();
    }

    private void initBushTree() {
        dataBundle = new DataBundle();
        bushTreeMapper = new BushTreeMapper();
        // setFilter already gives the mapper the filter; the next call sets the same object again.
        setFilter();
        bushTreeMapper.setFilter(dataFilter);
        bushTreeMapper.setBushTree(new BushTree());
        bushTreeMapper.setDefaultTreeNode(defaultGroup);

        GroupHelper.putListToBundle(dataBundle, groupList);

        BushTree bushTree = new BushTree(groupList);
        GroupHelper.putBushTreeToBundle(dataBundle, bushTree);
        bushTreeMapper.setBushTree(bushTree);
        selectValidGroup();
    }

    private void selectValidGroup() {

        // With no group stored in the new bundle, the default group is checked instead.
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        if (group == null) {
            group = defaultGroup;
        }

        List<Group> items = GroupHelper.getListFromBundle(dataBundle);
        boolean error = true;
        for (Group item : items) {
            if (item.groupId == group.groupId) {
                error = false;
                GroupHelper.putObjectToBundle(dataBundle, group);
                break;
            }
        }

        // When no listed group has the chosen id, the default group is stored as the selection.
        if (error) {
            GroupHelper.putObjectToBundle(dataBundle, defaultGroup);
        }
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        return new GroupViewHolder(view, groupClicked);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        // Indent is one tab per tree level, e.g. level 2 shows "\t\tName".
        String name = getIndent(bushTreeMapper.getLevelMap().get(position)) + getName(position);
        holder.txtTitle.setText(name);
    }

    private TreeNode getItemAtPosition(int position) {

        return bushTreeMapper.getTreeNodeMap().get(position);
    }

    /**
     * Level 0 or below gives an empty prefix.
     */
    private static String getIndent(int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append("\t");
        }
        return sb.toString();
    }

    public String getName(int position) {
        return getItemAtPosition(position).toString();
    }

    public Group getDefaultValue() {
        return this.defaultGroup;
    }

    @Override
    public int getItemCount() {
        // Counts mapped positions, so it reflects the last published filter.
        return bushTreeMapper.getTreeNodeMap().size();
    }

    public interface GroupClicked {

        void onGroupClicked(Object group);
    }

    class DataFilter extends Filter implements BushTreeMapper.Filter {
        private String constraint;

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // The result is null because publishResults does the work through the mapper.
            return null;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Stored before mapPositions because accept reads it while positions are remapped.
            this.constraint = constraint == null ? null : constraint.toString().toLowerCase(Locale.getDefault());
            bushTreeMapper.mapPositions();
            notifyDataSetChanged();
        }

        @Override
        public boolean accept(final TreeNode object) {
            if (constraint == null) return true;
            // The node text is lowercased with the default locale and matched as a substring of
            // it.
            return object.toString().toLowerCase().contains(constraint);
        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtTitle;
        private GroupClicked groupClickedListener;

        private GroupViewHolder(View itemView, GroupClicked groupClicked) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.select_group_text);
            itemView.setOnClickListener(this);

            this.groupClickedListener = groupClicked;
        }

        @Override
        public void onClick(View view) {

            int position = getAdapterPosition();
            // A holder without an adapter position, such as during a layout change, ignores the
            // tap.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener gets the node's id, not the node itself.
            groupClickedListener.onGroupClicked(getItemAtPosition(position).getId());

        }
    }

    public void setFilter() {
        // A new filter drops any earlier constraint until the next filter is published.
        dataFilter = new DataFilter();
        bushTreeMapper.setFilter(dataFilter);
        filter = (DataFilter) dataFilter;
    }

    public void filterList(String s) {
        // Android's Filter.filter is asynchronous, so rows change only after publishResults runs
        // on the UI thread.
        filter.filter(s);
    }
}
