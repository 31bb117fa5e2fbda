/*
 * Lists the users who can be picked as parties involved in an audit and tracks which ones are
 * checked. The list comes from UserHelper using the audit's group and auditee, the settings' user
 * type, and the current job title and role. The setters reload it but call no notify method.
 * Binding and the checkbox listener share checkedUsers and isReachedMax, which together cap the
 * selection at getMaxPartyInvolved, where 0 means no cap.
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
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.gui.AdvancedSettingsForPartyInvolved;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PartyInvolvedAdvancedModeAdapter extends ExtendedBaseAdapter {

    private List<User> users;
    private Set<User> checkedUsers = new HashSet<>();
    private AdvancedSettingsForPartyInvolved advancedSettings;
    private String jobTitleId;
    private Long specificRoleId;
    private Audit audit;
    /**
     * True once the checked users reach a nonzero maximum; stays false when the maximum is 0.
     */
    private boolean isReachedMax;

    public PartyInvolvedAdvancedModeAdapter(Context context, Audit audit, String jobTitleId, Long specificRoleId, AdvancedSettingsForPartyInvolved advancedSettings, List<User> selectedMember) {
        super(context);
        this.audit = audit;
        this.advancedSettings = advancedSettings;
        this.jobTitleId = jobTitleId;
        this.specificRoleId = specificRoleId;
        updateUsers(audit, jobTitleId, specificRoleId, advancedSettings);
        // Preselected users are matched against list rows by User equals and hashCode. Example: a
        // maximum of 2 with two preselected users starts with isReachedMax true, so unchecked rows
        // are disabled.
        if (selectedMember != null) checkedUsers.addAll(selectedMember);
        if (advancedSettings.getMaxPartyInvolved() != 0) {

            isReachedMax = checkedUsers.size() >= advancedSettings.getMaxPartyInvolved();
        }
    }

    public Set<User> getCheckedUsers() {
        return checkedUsers;
    }

    private void updateUsers(Audit audit, String jobTitleId, Long specificRoleId, AdvancedSettingsForPartyInvolved advancedSettings) {
        this.users = UserHelper.getInstance().getUsers(audit.groupId, audit.auditeeId, advancedSettings.TypeOfUserID, jobTitleId, specificRoleId);
    }

    public void setJobTitleId(String jobTitleId) {
        this.jobTitleId = jobTitleId;
        updateUsers(audit, this.jobTitleId, specificRoleId, advancedSettings);
    }

    public void setSpecificRoleId(Long specificRoleId) {
        this.specificRoleId = specificRoleId;
        updateUsers(audit, jobTitleId, this.specificRoleId, advancedSettings);
    }

    /**
     * Always inflates item_user and ignores the resource argument.
     */
    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_user, parent, false);
        }

        TextView name = convertView.findViewById(R.id.name);
        TextView email = convertView.findViewById(R.id.email);
        CheckBox checkBox = convertView.findViewById(R.id.checked);

        final User user = users.get(position);
        name.setText(user.toString());
        email.setText(user.email);

        // Removing the old listener before setChecked stops a recycled row's previous listener
        // from adding or removing the wrong user.
        checkBox.setOnCheckedChangeListener(null);
        // Checked rows stay enabled even at the cap so they can still be unchecked; only unchecked
        // rows are disabled.
        if (checkedUsers.contains(user)) {

            checkBox.setChecked(true);
            checkBox.setEnabled(true);
        } else {

            checkBox.setChecked(false);
            if (isReachedMax) {

                checkBox.setEnabled(false);
            } else {

                checkBox.setEnabled(true);
            }
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedUsers.add(user);
                } else {
                    checkedUsers.remove(user);
                }

                // The list is refreshed only when the cap is crossed: with a maximum of 3,
                // checking the third user disables the other rows, and unchecking one of them
                // enables those rows again.
                if (advancedSettings.getMaxPartyInvolved() != 0) {
                    boolean currentState = isReachedMax;
                    isReachedMax = checkedUsers.size() >= advancedSettings.getMaxPartyInvolved();
                    if (currentState != isReachedMax) {

                        notifyDataSetChanged();
                    }
                }

            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the user's own id as the item id.
        return users.get(position).userId;
    }

    @Override
    public Filter getFilter() {
        // No filtering is offered; callers get null.
        return null;
    }
}
