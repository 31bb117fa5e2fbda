/*
 * Shows the names of question templates as a simple tappable list for starting a new event. A tap
 * sends the row's adapter position to the NewEventFormListView given at construction. No method
 * replaces the template list, so the rows always reflect the list object passed in.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.gui.views.widget.NewEventFormListView;

import java.util.List;

public class WidgetEventFormListAdapter extends RecyclerView.Adapter<WidgetEventFormListAdapter.FormViewHolder> {

    private List<QTemplate> qTemplates;
    private FormClicked formClicked;

    /**
     * The list is kept by reference, and the view acts as the click listener, so
     * NewEventFormListView must implement FormClicked.
     */
    public WidgetEventFormListAdapter(List<QTemplate> list, NewEventFormListView view) {
        qTemplates = list;
        formClicked = view;
    }

    @NonNull
    @Override
    public FormViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.widget_new_event_list_item, viewGroup, false);
        return new FormViewHolder(v, formClicked);
    }

    @Override
    public void onBindViewHolder(@NonNull FormViewHolder formViewHolder, int i) {
        formViewHolder.txtTitle.setText(qTemplates.get(i).qTemplateName);
    }

    @Override
    public int getItemCount() {
        return qTemplates.size();
    }

    public class FormViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtTitle;
        private FormClicked formClickedListener;

        FormViewHolder(View v, FormClicked formClicked) {
            super(v);

            // Each row holds only the template name, looked up by this id in
            // widget_new_event_list_item.
            txtTitle = v.findViewById(R.id.list_widget47_text);
            v.setOnClickListener(this);
            formClickedListener = formClicked;

        }

        @Override
        public void onClick(View view) {
            // The listener receives a position, not the template itself, and resolves it against
            // the same list.
            formClickedListener.onFormClicked(getAdapterPosition());

        }
    }

    public interface FormClicked {
        public void onFormClicked(int position);
    }
}
