/*
 * Shows custom dashboard names in a RecyclerView and reports taps by position to the fragment
 * passed in, which serves as the DashboardClicked listener. Each row holds its name label and
 * forwards its own clicks through that listener.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboard;
import com.quaritra.compliance.androidv17.gui.fragments.DashboardAllListFragment;

import java.util.List;

public class DashboardAllListAdapter extends RecyclerView.Adapter<DashboardAllListAdapter.CustomViewHolder> {

    private List<CustomDashboard> customDashboards;
    /**
     * Typed as the interface. The constructor accepts only DashboardAllListFragment, which must
     * therefore implement it.
     */
    private DashboardClicked dashboardClicked;

    public DashboardAllListAdapter(List<CustomDashboard> customDashboards, DashboardAllListFragment dashboardClicked) {
        this.customDashboards = customDashboards;
        this.dashboardClicked = dashboardClicked;
    }

    /**
     * Only swaps the list reference and does not notify the RecyclerView, so the caller has to
     * trigger a refresh for the change to appear.
     */
    public void updateList(List<CustomDashboard> customDashboards) {
        this.customDashboards = customDashboards;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_all_list_item, parent, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(itemView, dashboardClicked);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        holder.name.setText(customDashboards.get(position).dashboardName);
    }

    @Override
    public int getItemCount() {
        return customDashboards.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private DashboardClicked dashboardClickedListener;

        private CustomViewHolder(View itemView, DashboardClicked dashboardClicked) {
            super(itemView);
            this.name = itemView.findViewById(R.id.dashboardName);
            itemView.setOnClickListener(this);
            this.dashboardClickedListener = dashboardClicked;

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is not
            // currently bound to a position, such as during a pending removal. That value is
            // passed on unchanged.
            dashboardClickedListener.onDashboardClicked(this.getAdapterPosition());

        }
    }

    public interface DashboardClicked {
        void onDashboardClicked(int position);
    }
}
