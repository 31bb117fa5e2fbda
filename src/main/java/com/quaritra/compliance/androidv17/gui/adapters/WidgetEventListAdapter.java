/*
 * Lists audits in a widget, with each row showing the audit name, a date and a status word over a
 * coloured date background. The date used falls back through three audit fields. The status is
 * chosen as Complete, OverDue or Pending from the audit's own completion and overdue checks.
 * updateList swaps in a new list without notifying, and a tap reports the row position to the
 * WidgetEventListView.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.views.widget.WidgetEventListView;

import java.util.Date;
import java.util.List;

public class WidgetEventListAdapter extends RecyclerView.Adapter<WidgetEventListAdapter.customViewHolder>{

    private List<Audit> audits;
    private EventClicked itemClicked;

    public WidgetEventListAdapter(List<Audit> audits, WidgetEventListView view) {
        this.audits = audits;
        itemClicked = view;
    }

    /**
     * Replaces only the reference, and calls no notify method.
     */
    public void updateList(List<Audit> list) {
        this.audits = list;
    }

    @NonNull
    @Override
    public customViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.widget_list_item, viewGroup, false);
        return new customViewHolder(v, itemClicked);
    }

    @Override
    public void onBindViewHolder(@NonNull customViewHolder customViewHolder, int i) {
        customViewHolder.name.setText(audits.get(i).auditName);
        setDateText(customViewHolder, audits.get(i));

    }

    private void setDateText(customViewHolder customViewHolder, Audit audit) {
        // The displayed date falls back from auditDate to startAuditDate to startDate. If all
        // three are null, the date text is cleared on this bind.
        Date date = audit.auditDate;
        if(date == null)
            date = audit.startAuditDate;
        if(date == null)
            date = audit.startDate;
        if(date != null)
            customViewHolder.dateVal.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(date));
        else
            customViewHolder.dateVal.setText("");
        // Completion is checked first, so a completed audit shows Complete even if it is past its
        // date.
        if(audit.isCompleted()) {

            customViewHolder.dateVal.setBackgroundResource(R.color.audit_completed);
            customViewHolder.status.setText("Complete");

        } else if (date != null && audit.isOverdue(new Date()) && !DateUtils.isToday(date.getTime())) {

            customViewHolder.dateVal.setBackgroundResource(R.color.audit_overdue);
            customViewHolder.status.setText("OverDue");

        } else {

            customViewHolder.dateVal.setBackgroundResource(R.color.audit_pending);
            customViewHolder.status.setText("Pending");

        }
    }

    @Override
    public int getItemCount() {
        return audits.size();
    }

    public class customViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView status;
        TextView dateVal;
        EventClicked eventClickedListener;

        customViewHolder(View itemView, EventClicked listener) {
            super(itemView);
            name = itemView.findViewById(R.id.widgetItemName);
            status = itemView.findViewById(R.id.widgetItemStatus);
            dateVal = itemView.findViewById(R.id.widgetItemDate);
            itemView.setOnClickListener(this);
            eventClickedListener = listener;
        }

        @Override
        public void onClick(View view) {
            // The raw adapter position is sent to the listener, which looks the audit up in its
            // own list.
            eventClickedListener.onEventClicked(getAdapterPosition());
        }
    }

    public interface EventClicked {
        public void onEventClicked(int position);
    }
}
