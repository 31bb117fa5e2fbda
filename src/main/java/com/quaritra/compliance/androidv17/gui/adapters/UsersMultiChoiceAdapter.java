/*
 * Base for user lists with a checkbox on each row, where ticks are recorded in a list taken from
 * the DataBundle under checkedKey. setUsers copies and sorts the users and fetches that list; each
 * row's checkbox shows whether its user is in it, and toggling a box adds or removes the user
 * directly. updateUsers and addNewUser append users after the initial set, the latter also
 * checking the new user.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class UsersMultiChoiceAdapter extends ChainedBaseAdapter {

    protected List<User> users;
    private String checkedKey;
    /**
     * The list the bundle returns for checkedKey, or a fresh empty list when there is none, which
     * is not put into the bundle here.
     */
    List<User> checkedUsers;

    UsersMultiChoiceAdapter(Context context, DataBundle dataBundle, String checkedKey) {

        super(context, dataBundle);
        this.checkedKey = checkedKey;

        setUsers(new ArrayList<>());
    }

    @Override
    public int getCount() {

        return users.size();
    }

    @Override
    public Object getItem(int i) {

        return users.get(i);
    }

    @Override
    public long getItemId(int i) {

        return users.get(i).userId;
    }

    @Override
    public Filter getFilter() {

        return null;
    }

    @Override
    protected View createViewFromResource(final int position, View convertView, ViewGroup parent, int resource) {

        View view;

        if (convertView == null) {
            // The resource argument is ignored; every row uses item_user.
            view = inflater.inflate(R.layout.item_user, parent, false);
        } else {
            view = convertView;
        }

        TextView name = view.findViewById(R.id.name);
        TextView email = view.findViewById(R.id.email);
        CheckBox checkBox = view.findViewById(R.id.checked);

        final User user = users.get(position);

        name.setText(user.toString());
        email.setText(user.email);

        // The old listener goes first: on a recycled view it is bound to another user, and
        // setChecked below would otherwise add or remove that user.
        checkBox.setOnCheckedChangeListener(null);

        // Membership goes through contains, and so through User.equals.
        if (checkedUsers.contains(user)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedUsers.add(user);
                } else {
                    checkedUsers.remove(user);
                }
            }
        });

        return view;
    }

    public void setUsers(List<User> users) {

        // Copied, so sorting leaves the caller's list in its order; this method sorts but does not
        // call notifyDataSetChanged.
        this.users = new ArrayList<>(users);

        checkedUsers = getCheckedUsers();

        if(checkedUsers == null) {
            checkedUsers = new ArrayList<>();
        }

        Collections.sort(this.users, new NameComparator());
    }

    public void updateUsers(List<User> users) {

        // Appended at the end, without sorting.
        this.users.addAll(users);
        notifyDataSetChanged();
    }

    public void addNewUser(User user) {

        this.users.add(user);
        // A newly added user starts checked.
        checkedUsers.add(user);

        notifyDataSetChanged();
    }

    private List<User> getCheckedUsers() {

        return (List<User>) dataBundle.getList(checkedKey);
    }
}
