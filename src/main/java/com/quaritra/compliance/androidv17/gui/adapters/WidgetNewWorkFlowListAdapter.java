/*
 * Shows a list of plain text entries, each with the same play icon, as choices for starting a new
 * event, finding or action workflow. The strings come straight from the list passed in, and
 * nothing here replaces that list. A tap reports the row's adapter position to the
 * NewEventFindingActionListView, which must implement WorkflowItemClicked and map the position to
 * its own entries.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.views.widget.NewEventFindingActionListView;

import java.util.List;

public class WidgetNewWorkFlowListAdapter extends RecyclerView.Adapter<WidgetNewWorkFlowListAdapter.WorkFlowViewHolder> {

    private List<String> itemList;
    private WorkflowItemClicked workflowItemClicked;

    /**
     * The list is kept by reference, so getItemCount and the binds follow whatever that list
     * holds.
     */
    public WidgetNewWorkFlowListAdapter(List<String> itemList, NewEventFindingActionListView newEventFindingActionListView) {
        this.itemList = itemList;
        this.workflowItemClicked = newEventFindingActionListView;
    }

    @NonNull
    @Override
    public WorkFlowViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.widget_new_event_finding_action_list_item, viewGroup, false);
        return new WorkFlowViewHolder(v, workflowItemClicked);
    }

    @Override
    public void onBindViewHolder(@NonNull WorkFlowViewHolder workFlowViewHolder, int i) {
        workFlowViewHolder.txtTitle.setText(itemList.get(i));
        // Every row gets the same icon. It is set again on each bind, so recycled rows always show
        // it.
        workFlowViewHolder.imageView.setImageResource(R.drawable.icons_play);

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class WorkFlowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * These fields are protected rather than private, so subclasses of the holder can reach
         * the row views and the listener.
         */
        protected TextView txtTitle;
        protected ImageView imageView;
        protected WorkflowItemClicked workflowItemClickedListener;

        WorkFlowViewHolder(View v, WorkflowItemClicked workflowItemClicked) {
            super(v);

            txtTitle = v.findViewById(R.id.list_widget49_text);
            imageView = v.findViewById(R.id.list_widget_49_play_icon);
            v.setOnClickListener(this);
            workflowItemClickedListener = workflowItemClicked;

        }

        @Override
        public void onClick(View view) {
            // Only the position is reported. The listener reads the matching string from its own
            // list.
            workflowItemClickedListener.onWorkflowItemClicked(getAdapterPosition());

        }
    }

    public interface WorkflowItemClicked {
        public void onWorkflowItemClicked(int position);
    }
}
