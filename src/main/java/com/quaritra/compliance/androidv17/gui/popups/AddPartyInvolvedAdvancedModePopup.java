/*
 * Shows a dialog for picking several users as parties involved in an audit, filtered by a job
 * title and a specific role chosen in two spinners. The constructor builds both spinner adapters
 * and then a ViewHolder. The ViewHolder inflates the layout, wires the spinners and creates the
 * user-list adapter from their initial selections. Changing either spinner pushes the new id into
 * the list adapter and refreshes it. OK hands the adapter's checked users to the listener and
 * dismisses, while Cancel only dismisses.
 */
package com.quaritra.compliance.androidv17.gui.popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.JobTitle;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.androidv17.gui.adapters.JobTitleAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.PartyInvolvedAdvancedModeAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.SpecificRoleAdapter;
import com.quaritra.compliance.androidv17.gui.listeners.PartyInvolvedDialogListener;

import java.util.List;

public class AddPartyInvolvedAdvancedModePopup extends Dialog {

    private ViewHolder viewHolder;
    private Audit audit;
    private AdvancedSettingsForPartyInvolved advancedSettings;
    private List<User> selectedUsers;
    private JobTitleAdapter jobTitleAdapter;
    private SpecificRoleAdapter specificRoleAdapter;
    private PartyInvolvedDialogListener dialogListener;
    private PartyInvolvedAdvancedModeAdapter partyInvolvedAdvancedModeAdapter;

    public AddPartyInvolvedAdvancedModePopup(Context context,
                                             PartyInvolvedDialogListener dialogListener,
                                             AdvancedSettingsForPartyInvolved advancedSettings,
                                             Audit audit,
                                             List<User> selectedUsers) {
        super(context);
        this.dialogListener = dialogListener;
        this.audit = audit;
        this.advancedSettings = advancedSettings;
        this.selectedUsers = selectedUsers;
        // Both spinner adapters are created before the ViewHolder because its constructor attaches
        // them and reads their selected items straight away.
        specificRoleAdapter = new SpecificRoleAdapter(context);
        jobTitleAdapter = new JobTitleAdapter(context, null);
        viewHolder = new ViewHolder(context);
        setTitle(context.getResources().getString(R.string.titlePartyInvolvedPopup));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view was already inflated in the constructor, so this only attaches it to
        // the dialog.
        setContentView(viewHolder.root);
    }

    /**
     * Inflates the layout and wires every view; it also assigns the outer
     * partyInvolvedAdvancedModeAdapter field, which the spinner listeners and the OK button read
     * later.
     */
    private class ViewHolder {
        private final View root;
        private final Spinner jobTitle;
        private final ListView users;
        private final Spinner userRole;
        private final Button cancel;
        private final Button ok;

        private ViewHolder(Context context) {
            this.root = LayoutInflater.from(context)
                    .inflate(R.layout.party_involved_advanced_mode_popup, null);
            jobTitle = this.root.findViewById(R.id.job_title);
            jobTitle.setAdapter(jobTitleAdapter);
            userRole = this.root.findViewById(R.id.user_role);
            userRole.setAdapter(specificRoleAdapter);
            users = this.root.findViewById(R.id.users_list);
            // The list adapter starts from whatever each spinner has selected at this point, so
            // both spinner adapters need at least one item, since an empty spinner's
            // getSelectedItem returns null and the cast field access would then fail.
            partyInvolvedAdvancedModeAdapter =
                    new PartyInvolvedAdvancedModeAdapter(context, audit,
                            ((JobTitle)jobTitle.getSelectedItem()).jobTitleId,
                            ((SpecificRole)userRole.getSelectedItem()).specificRoleId,
                            advancedSettings,
                            selectedUsers);
            users.setAdapter(partyInvolvedAdvancedModeAdapter);

            userRole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // A Spinner reports its initial selection through onItemSelected once it is laid
                // out; that first call is skipped because the list adapter already holds the
                // initial role id.
                boolean firstTime = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!firstTime) {
                        // The role is looked up by position in the spinner's own adapter, and
                        // notifyDataSetChanged then makes the list rebuild its rows for the new
                        // role.
                        partyInvolvedAdvancedModeAdapter.setSpecificRoleId(
                                ((SpecificRole)specificRoleAdapter.getItem(position)).specificRoleId
                        );
                        partyInvolvedAdvancedModeAdapter.notifyDataSetChanged();
                    } else {
                        firstTime = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            jobTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Same first-call skip as the role spinner, here because the job title id was
                // already handed to the list adapter at construction.
                boolean firstTime = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!firstTime) {
                        partyInvolvedAdvancedModeAdapter.setJobTitleId(
                                ((JobTitle)jobTitleAdapter.getItem(position)).jobTitleId
                        );
                        partyInvolvedAdvancedModeAdapter.notifyDataSetChanged();
                    } else {
                        firstTime = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            cancel = this.root.findViewById(R.id.cancel);
            cancel.setOnClickListener(v -> AddPartyInvolvedAdvancedModePopup.this.dismiss());

            ok = this.root.findViewById(R.id.ok);

            ok.setOnClickListener(view -> {
                // The listener receives the adapter's checked users before the dialog closes, so
                // the caller gets the selection while the popup still exists.
                dialogListener.refreshPartyInvolvedAdvancedMode(
                        partyInvolvedAdvancedModeAdapter.getCheckedUsers()
                );
                AddPartyInvolvedAdvancedModePopup.this.dismiss();
            });
        }
    }
}
