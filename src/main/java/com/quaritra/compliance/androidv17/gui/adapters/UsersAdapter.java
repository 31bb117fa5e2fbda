/*
 * Offers users sorted by name, optionally headed by a shared "all users" entry with id -1, plus a
 * case-insensitive name filter. Users come either from a fixed list or, in the bundle-driven form,
 * from update(), which loads the users for the group and auditee held in the DataBundle. After a
 * reload, selectValidUser rewrites the bundle's selected user so it names a user still in the
 * list, or the default.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsersAdapter extends ChainedBaseAdapter {

    private List<User> filtered;
    private List<User> usersList;
    /**
     * Users by id from the last reload; null when built from a fixed list, in which case
     * selectValidUser writes nothing.
     */
    private Map<Long, User> users;

    /**
     * Read only when a list is built, so a change takes effect on the next setUsers call rather
     * than on the current rows.
     */
    private boolean showDefaultUser = true;
    /**
     * Static, so every instance shares one default object, and its label comes from whichever
     * Context asked for it first.
     */
    private static User defaultUser;

    public UsersAdapter(Context context, DataBundle dataBundle) {

        // Starts empty; rows appear after update().
        super(context, dataBundle);

        setUsers(new HashMap<>());
    }

    public UsersAdapter(Context context, List<User> items) {

        // No bundle is kept, so this form shows only the list it was given.
        super(context, null);

        setUsers(items);
    }

    public static User getDefaultUser(Context context) {

        if (defaultUser == null) {
            defaultUser = new User() {{
                userId = -1L;
                firstName = context.getString(R.string.actionsScreenFilterAllUsers);
            }};
        }

        return defaultUser;
    }

    @Override
    public int getCount() {

        return filtered.size();
    }

    @Override
    public Object getItem(int i) {

        return filtered.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Row ids are user ids, -1 for the default entry.
        return filtered.get(i).userId;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public Filter getFilter() {

        return new DataFilter();
    }

    @Override
    public void update() {

        UserHelper userHelper = UserHelper.getInstance();
        Group group = GroupHelper.getObjectFromBundle(dataBundle);

        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);

        // A group must be in the bundle, as groupId is read either way; without an auditee a fixed
        // identifier string is passed in its place.
        if (auditee == null) {

            setUsers(userHelper.getUsersByGroupAndAuditee(group.groupId, "7743cf90-dd11-4be9-b915-41cc047bc062"));

        } else {

            setUsers(userHelper.getUsersByGroupAndAuditee(group.groupId, auditee.auditeeId));
        }

        selectValidUser();
    }

    public void setShowDefaultUser(boolean show) {

        showDefaultUser = show;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

        TextView view;

        if (convertView == null) {
            view = (TextView) inflater.inflate(resource, parent, false);
        } else {
            view = (TextView) convertView;
        }

        view.setText(filtered.get(position).toString());

        return view;
    }

    private UsersAdapter setUsers(Map<Long, User> userMap) {

        users = userMap;

        return setUsers(new ArrayList<>(users.values()));
    }

    /**
     * Copies and sorts, then prepends the default so it stays first whatever its name; filtered is
     * reset to a copy, which clears any active filter.
     */
    private UsersAdapter setUsers(List<User> userList) {

        usersList = new ArrayList<>(userList);

        NameComparator nameComparator = new NameComparator();

        Collections.sort(usersList, nameComparator);

        if (showDefaultUser) {
            usersList.add(0, getDefaultUser(context));
        }

        filtered = new ArrayList<>(usersList);

        return this;
    }

    private void selectValidUser() {

        // Example: the bundle holds user 5 and the reloaded map has no key 5, so the lookup yields
        // null and the default (id -1) is stored, or null when the default is hidden.
        User user = UserHelper.getObjectFromBundle(dataBundle);

        if (users != null) {

            // Looks up by userId. With no user in the bundle, nothing is looked up.
            user = user == null ? null : users.get(user.userId);

            if (user == null && showDefaultUser) {
                user = getDefaultUser(context);
            }

            UserHelper.putObjectToBundle(dataBundle, user);
        }
    }

    public class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            String string = charSequence.toString().toLowerCase();

            final List<User> filterList = new ArrayList<>();

            int startIndex = 0;

            // A list built with the flag on begins with the default; that entry is kept for every
            // query.
            if (showDefaultUser) {
                filterList.add(usersList.get(0));
                startIndex = 1;
            }

            for (int i = startIndex; i < usersList.size(); i++) {

                if (usersList.get(i).toString().toLowerCase().contains(string)) {

                    filterList.add(usersList.get(i));
                }
            }

            // Only values is set; publishResults reads nothing else.
            return new FilterResults() {{
                values = filterList;
            }};
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            filtered = (List<User>) filterResults.values;

            notifyDataSetChanged();
        }
    }
}
