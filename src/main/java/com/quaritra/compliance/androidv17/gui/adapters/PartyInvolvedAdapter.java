/*
 * Feeds a RecyclerView with users: each row is the platform's one-line layout, and its text1 shows
 * the user's toString(). updateAdapter swaps in a new list and redraws every row.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.database.entities.User;

import java.util.List;

/**
 * One row per user, showing the user's name. The list is held, not copied.
 */
public class PartyInvolvedAdapter extends RecyclerView.Adapter<PartyInvolvedAdapter.ViewHolder> {

    private List<User> users;

    public PartyInvolvedAdapter(List<User> users) {
        this.users = users;
    }

    /**
     * Only the list reference is replaced and no per-row diff is computed, so the whole list is
     * reported as changed.
     */
    public void updateAdapter(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes straight into the held list, so the list must not shrink between
        // getItemCount and binding unless a notify follows.
        holder.name.setText(users.get(position).toString());
    }

    @Override
    public int getItemCount() {
        // The held list must be non-null, since its size is read with no check.
        return users.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
