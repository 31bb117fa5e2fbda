/*
 * Shows a dialog for picking one user and, optionally, one involvement type as a party involved in
 * an audit. Tapping the user field opens a UserDialog whose callback stores the chosen user and
 * shows the name, and tapping the type field opens a FilterDialog over the types adapter. The type
 * row is either hidden, preset to the single configured type, or labelled as all types. OK
 * requires a selected user and passes it, with the selected type that may be null, to the
 * listener.
 */
package com.quaritra.compliance.androidv17.gui.popups;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.InvolvementType;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.InvolvementTypeHelper;
import com.quaritra.compliance.androidv17.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.androidv17.gui.adapters.InvolvementTypesAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.UserDialog;
import com.quaritra.compliance.androidv17.gui.listeners.PartyInvolvedDialogListener;
import com.quaritra.compliance.androidv17.utils.DataBundle;

public class AddPartyInvolvedSimpleModePopup extends Dialog {
    private ViewHolder viewHolder;
    private Audit audit;
    private AdvancedSettingsForPartyInvolved advancedSettings;
    private PartyInvolvedDialogListener dialogListener;
    private InvolvementTypesAdapter typesAdapter;

    public AddPartyInvolvedSimpleModePopup(Context context,
                                           PartyInvolvedDialogListener dialogListener,
                                           AdvancedSettingsForPartyInvolved advancedSettings,
                                           Audit audit, boolean hideInvolvementType) {
        super(context);
        this.dialogListener = dialogListener;
        this.audit = audit;
        this.advancedSettings = advancedSettings;
        // The types adapter is only built when the type row is shown, so it stays null when
        // hideInvolvementType is true.
        if(!hideInvolvementType){
            typesAdapter = new InvolvementTypesAdapter(context,
                    advancedSettings,
                    new DataBundle());
            typesAdapter.update();
            typesAdapter.setResourceId(android.R.layout.simple_list_item_1);
        }
        // Created after the adapter because the type field's click listener inside the ViewHolder
        // reads typesAdapter.
        viewHolder = new ViewHolder(context, hideInvolvementType);
        setTitle(context.getResources().getString(R.string.titlePartyInvolvedPopup));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(viewHolder.root);
    }

    private class ViewHolder {
        private final View root;
        private final TextView partyInvolved;
        private final TextView involvementType;
        private final Button cancel;
        private final Button ok;
        /**
         * These hold the current choices until OK; selectedType stays null unless a single type is
         * preset or one is picked in the filter dialog.
         */
        private InvolvementType selectedType;
        private User selectedUser;
        private ViewHolder(Context context, boolean hideInvolvementType) {
            this.root = LayoutInflater.from(context)
                    .inflate(R.layout.party_involved_simple_mode_popup, null);
            partyInvolved = this.root.findViewById(R.id.party_involved);
            partyInvolved.setText(context.getString(R.string.performAuditScreenSelectUser));
            partyInvolved.setOnClickListener(view -> {
                // A new UserDialog is made on each tap and its listener is attached after show;
                // the chosen user replaces both the label text, first and last name joined by a
                // space, and selectedUser.
                final UserDialog dialog = new UserDialog(context, audit, advancedSettings);

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.show();

                dialog.setListener(new UserDialog.PartyInvolvedAdapterListener() {
                    @Override
                    public void onUserSelected(User user) {
                        partyInvolved.setText(user.firstName + " " + user.lastName);
                        selectedUser = user;
                    }
                });
            });

            involvementType = this.root.findViewById(R.id.involvement_type);
            if(hideInvolvementType){
                involvementType.setVisibility(View.INVISIBLE);
                this.root.findViewById(R.id.involvement_type_textView).setVisibility(View.INVISIBLE);
            } else {
                // Exactly one configured type id preselects that type: a list holding only id 7
                // queries type 7 and shows its name, while a null list or one with two or more ids
                // leaves selectedType null and shows the all-types label.
                if (advancedSettings.getInvolvementTypeIDs() != null
                        && advancedSettings.getInvolvementTypeIDs().size() == 1) {
                    selectedType = InvolvementTypeHelper.getInstance().queryForId(advancedSettings.getInvolvementTypeIDs().get(0));
                    involvementType.setText(selectedType.involvementTypeName);
                } else {
                    involvementType.setText(context.getString(R.string.performAuditScreenAllTypes));
                }
            }

            involvementType.setOnClickListener(view -> {
                FilterDialog.show(
                        (FragmentActivity) context,
                        typesAdapter,
                        (parent, view1, position, id) -> {
                            // The picked row's item becomes selectedType; the label is reached
                            // through the outer viewHolder field, which is assigned once this
                            // constructor returns and is therefore set by the time a click
                            // happens.
                            selectedType = (InvolvementType) typesAdapter.getItem(position);
                            viewHolder.involvementType.setText(selectedType.involvementTypeName);
                        });
            });

            cancel = this.root.findViewById(R.id.cancel);
            cancel.setOnClickListener(v -> AddPartyInvolvedSimpleModePopup.this.dismiss());

            ok = this.root.findViewById(R.id.ok);

            ok.setOnClickListener(view -> {
                // Without a chosen user a long toast asks for one and the dialog stays open; the
                // type may still be null here, for instance when the row is hidden or shows all
                // types.
                if (selectedUser != null) {
                    dialogListener.refreshPartyInvolvedSimpleMode(selectedUser, selectedType);
                    AddPartyInvolvedSimpleModePopup.this.dismiss();
                } else {
                    Toast.makeText(context, R.string.selectUser, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
