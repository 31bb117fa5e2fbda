/*
 * Lets the user pick a person for the field from a spinner and stores the chosen user's id as a
 * string. Candidates are all users when there are no possible values; otherwise they are the
 * distinct users holding any of the listed roles. They are sorted by first name, and a placeholder
 * with an empty id is put at position 0. The saved id sets the starting position, and the listener
 * writes the id of each later choice.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.entities.UserRole;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserRoleHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserFieldView extends MultipleValuesFieldView {

    private Spinner spinner;
    /**
     * The spinner position equals the index in this list, with the placeholder at 0 after getView
     * runs.
     */
    private List<CustomFieldUser> userList;

    public UserFieldView(CustomFieldItem customFieldItem,
                  DataBundle dataBundle,
                  View validationToAnchor) {
        super(customFieldItem, dataBundle, validationToAnchor);
    }

    @Override
    protected View getView(Context context) {
        if (spinner == null) {

            userList = getUsersList(getPossibleValues());
            sortByFirstName(userList);

            CustomFieldUser defaultValue = getDefaultUser(context);

            // Added after sorting so it stays first; picking it stores "" as the value.
            userList.add(0, defaultValue);

            ArrayAdapter<CustomFieldUser> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, userList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner = new Spinner(context);
            spinner.setAdapter(adapter);
            // getSelection searches userList, so the list must be filled and the placeholder
            // inserted before this call.
            spinner.setSelection(getSelection());
            spinner.setEnabled(enabled);
            // The callback Android sends for the initial selection is ignored when it lands on the
            // placeholder while a saved id is unmatched, so that id is kept. Every other callback
            // writes the id of the entry shown.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                private boolean initialCallback = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Example: a saved "42" with no user 42 starts at 0, and that first callback
                    // is skipped so "42" is kept; with a saved "" the callback writes "" from the
                    // placeholder.
                    boolean keepSaved = initialCallback && position == 0
                            && !Strings.isNullOrEmpty(getSavedValue());
                    initialCallback = false;
                    if (keepSaved) {
                        return;
                    }
                    CustomFieldUser user = userList.get(position);
                    setCustomFieldValue(user.userId);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
            setLayoutParams(spinner, weight, context);
        }

        return spinner;
    }

    /**
     * Linear search for the saved id; an empty value or one with no matching user gives 0, the
     * placeholder.
     */
    private int getSelection() {
        String value = getSavedValue();
        if(!Strings.isNullOrEmpty(value)) {
            for(int i = 0; i < userList.size(); i++) {
                CustomFieldUser user = userList.get(i);
                if(user.userId.equals(value)){
                    return i;
                }
            }
        }
        return 0;
    }

    private void sortByFirstName(List<CustomFieldUser> list){
        // Compares lowercased first names; Collections.sort is stable, so users with equal names
        // keep their order from getUsersList.
        Collections.sort(list, new Comparator<CustomFieldUser>() {
            @Override
            public int compare(CustomFieldUser user1, CustomFieldUser user2) {
                return user1.firstName.toLowerCase().compareTo(user2.firstName.toLowerCase());
            }
        });
    }

    private CustomFieldUser getDefaultUser(Context context){
        // The placeholder has no first name, so it must stay out of sortByFirstName, whose
        // comparator calls toLowerCase on it.
        CustomFieldUser defaultValue = new CustomFieldUser();
        defaultValue.userId = "";
        defaultValue.userName = context.getString(R.string.actionsScreenFilterAllUsers);
        return defaultValue;
    }

    private List<CustomFieldUser> getUsersList(List<Long> possibleValues) {

        List<CustomFieldUser> usersList = new ArrayList<>();

        // A null or empty list of possible values means every user is offered.
        if (possibleValues == null || possibleValues.isEmpty()) {
            List<User> items = UserHelper.getInstance().queryForAll();
            if (items != null) {
                for (User user : items) {
                    CustomFieldUser c = toCustomFieldUser(user);
                    usersList.add(c);
                }
            }
        } else {
            List<UserRole> items = UserRoleHelper.getInstance().getBySpecificRolesIds(possibleValues);
            // The set drops duplicate user ids when one user holds several matching roles; its
            // iteration order does not matter because the list is sorted afterwards.
            Set<Long> uIds = new HashSet<>();
            for (UserRole role : items) {
                uIds.add(role.userId);
            }
            for (Long userId : uIds) {
                User user = UserHelper.getInstance().getUserById(userId);
                // Role entries whose user id has no user record are skipped.
                if (user != null) {
                    CustomFieldUser c = toCustomFieldUser(user);
                    usersList.add(c);
                }
            }
        }
        return usersList;
    }

    private CustomFieldUser toCustomFieldUser(User user) {
        CustomFieldUser customFieldUser = new CustomFieldUser();
        // Example: id 7, first name "A", last name "B" and login "c" give id "7" and label "A
        // B(c)"; without a login the label is "A B".
        customFieldUser.userId = user.userId + "";
        customFieldUser.firstName = user.firstName;
        if(!Strings.isNullOrEmpty(user.loginName)){
            customFieldUser.userName = user.firstName + " " +  user.lastName + "(" + user.loginName + ")";
        } else {
            customFieldUser.userName = user.firstName + " " +  user.lastName;
        }
        return customFieldUser;
    }

    /**
     * ArrayAdapter shows each item through toString, so userName is the spinner label, and userId
     * is what gets saved.
     */
    private class CustomFieldUser{
        String userId;
        String userName;
        String firstName;

        @Override
        public String toString(){
            return userName;
        }
    }
}
