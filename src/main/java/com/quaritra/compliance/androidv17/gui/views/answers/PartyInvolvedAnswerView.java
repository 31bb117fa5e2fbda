/*
 * Lets the user attach people, each with an optional involvement type, to an audit answer, and
 * stores their record ids as a JSON array string. initData rebuilds the current entries from the
 * stored ids and from pending additions in the shared AuditBundle. createView renders them with an
 * add button, and popups report new picks through addDialogListener. Each add or delete updates
 * the in-memory lists, the bundle's per-answer lists of new and deleted records, and the saved
 * answer value together. Mode 0 opens a one-at-a-time popup with an optional cap on entries; other
 * modes replace the whole set from a multi-user popup.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.InvolvementType;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.listeners.PartyInvolvedDialogListener;
import com.quaritra.compliance.androidv17.gui.popups.AddPartyInvolvedAdvancedModePopup;
import com.quaritra.compliance.androidv17.gui.popups.AddPartyInvolvedSimpleModePopup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class PartyInvolvedAnswerView extends TextAnswerView {

    LinearLayout layout;
    private LinearLayout partyInvolvedContainer;
    private Button addPartyInvolved;
    private LayoutInflater inflater;
    /**
     * items, selectedUsers and involvementTypes are appended together by every add path, so index
     * i in each refers to the same entry; the simple-mode duplicate check relies on that pairing.
     */
    private List<PartyInvolvedItemView> items;
    private List<AuditPartyInvolved> auditPartyInvolvedArray;
    /**
     * Ids of the involved records in display order; saveValue serializes this list.
     */
    private List<String> answerValueArray;
    private List<User> selectedUsers;
    private List<AuditPartyInvolved> involvementTypes;
    Gson gson;
    private final Audit audit;
    AuditBundle bundle;
    private boolean isSimple;

    private Activity activity;

    /**
     * Parsed from the answer's JSON settings in initData; its PartyInvolvedMode selects which
     * popup the add button opens and whether the entry cap applies.
     */
    AdvancedSettingsForPartyInvolved advancedSettings;

    public PartyInvolvedAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle, boolean isSimple) {
        super(context, answer, question, bundle);
        items = new ArrayList<>();
        auditPartyInvolvedArray = new ArrayList<>();
        answerValueArray = new ArrayList<>();
        selectedUsers = new ArrayList<>();
        involvementTypes = new ArrayList<>();
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        audit = bundle.getAudit();
        this.bundle = bundle;
        this.isSimple = isSimple;
        // Runs in the constructor, so the entry lists are ready before createView renders them.
        initData();
    }


    /**
     * Hides the add button only in mode 0 when a nonzero cap is reached. With a cap of 3, adding
     * the third entry hides it and deleting one shows it again; a cap of 0 means no limit.
     * Requires createView to have set addPartyInvolved.
     */
    private void hideButton() {
        if (advancedSettings != null
                && advancedSettings.getMaxPartyInvolved() <= items.size()
                && advancedSettings.getMaxPartyInvolved() != 0
                && advancedSettings.PartyInvolvedMode == 0) {
            hideButtonAddItem(true);
        } else {
            hideButtonAddItem(false);
        }
    }

    @Override
    public void resetValue() {
        // Clears the rows, all lists and the saved value; the bundle's pending new and deleted
        // lists are not touched here.
        items.clear();
        partyInvolvedContainer.removeAllViewsInLayout();
        answerValueArray.clear();
        auditPartyInvolvedArray.clear();
        selectedUsers.clear();
        involvementTypes.clear();
        saveValue(null);
        hideButton();
    }

    @Override
    protected View createView() {
        layout = getLinearLayout(super.createView());
        // Inflating with attachToRoot true adds the layout into layout and returns layout itself,
        // so the lookups below search the whole view.
        View view = inflater.inflate(R.layout.party_involved, layout, true);
        partyInvolvedContainer = view.findViewById(R.id.partyInvolvedContainer);
        addPartyInvolved = view.findViewById(R.id.addParty);
        addPartyInvolved.setOnClickListener(addItemListener);

        // In mode 0 the button's visibility follows the cap; in other modes it keeps its inflated
        // state.
        if (advancedSettings.PartyInvolvedMode == 0) {
            hideButton();
        }

        // Entries built in initData are attached here, once the container exists.
        for (PartyInvolvedItemView item : items) {
            partyInvolvedContainer.addView(item.getView());
        }
        return layout;
    }


    private void hideButtonAddItem(boolean state) {
        if (state) {
            addPartyInvolved.setVisibility(View.INVISIBLE);
        } else {
            addPartyInvolved.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener addItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (advancedSettings.PartyInvolvedMode == 0) {
                new AddPartyInvolvedSimpleModePopup(context, addDialogListener, advancedSettings, audit, isSimple).show();
            } else {
                new AddPartyInvolvedAdvancedModePopup(context, addDialogListener, advancedSettings, audit, selectedUsers).show();
            }
        }
    };

    private PartyInvolvedDialogListener addDialogListener = new PartyInvolvedDialogListener() {

        @Override
        public void refreshPartyInvolvedSimpleMode(User user, InvolvementType involvementType) {

            // The row and its new record are built first so that the record's involvement type id
            // can be compared.
            PartyInvolvedItemView item = new PartyInvolvedItemView(context, deleteItemListener, audit, user, involvementType);
            // A repeated user is rejected when both involvement types are missing or both have the
            // same type id. The same user with a different type, or with a type on only one side,
            // is accepted.
            for (int i = 0; i < selectedUsers.size(); i++) {
                if (selectedUsers.get(i).userId == user.userId) {
                    if (involvementTypes.get(i).involvementTypeId == null && item.auditPartyInvolved.involvementTypeId == null) {
                        showUserWithSameInvolvementExists();
                        return;
                    }
                    if (involvementTypes.get(i).involvementTypeId != null && item.auditPartyInvolved.involvementTypeId != null) {
                        if (involvementTypes.get(i).involvementTypeId.equals(item.auditPartyInvolved.involvementTypeId)) {
                            showUserWithSameInvolvementExists();
                            return;
                        }
                    }
                }
            }
            items.add(item);
            selectedUsers.add(user);
            involvementTypes.add(item.auditPartyInvolved);
            answerValueArray.add(item.auditPartyInvolved.auditPartyInvolvedId);

            // Lazily creates this answer's list of pending new records in the shared bundle, then
            // adds the new record to it.
            if (bundle.getNewAuditPartyInvolvedList().get(answer) == null) {
                bundle.getNewAuditPartyInvolvedList().put(answer, new ArrayList<AuditPartyInvolved>());
            }
            bundle.getNewAuditPartyInvolvedList().get(answer).add(item.auditPartyInvolved);

            partyInvolvedContainer.addView(item.getView());
            // Saving after the lists are updated makes the stored JSON include the new id.
            saveValue();
            hideButton();
        }

        private void showUserWithSameInvolvementExists() {
            AlertDialogs dialog = new AlertDialogs();
            dialog.confirmationDialog(context.getString(R.string.warning), context.
                    getString(R.string.userWithSameInvolvementTypeAlreadyExists), context);
        }

        @Override
        public void refreshPartyInvolvedAdvancedMode(Set<User> userSet) {
            // Advanced mode replaces everything: the lists, the rows and this answer's pending new
            // records are cleared and rebuilt from userSet with no involvement type. Records
            // already in the deleted list stay there.
            items.clear();
            selectedUsers.clear();
            involvementTypes.clear();
            answerValueArray.clear();
            partyInvolvedContainer.removeAllViewsInLayout();
            if (bundle.getNewAuditPartyInvolvedList().get(answer) == null) {
                bundle.getNewAuditPartyInvolvedList().put(answer, new ArrayList<AuditPartyInvolved>());
            }
            bundle.getNewAuditPartyInvolvedList().get(answer).clear();
            for (User user : userSet) {
                PartyInvolvedItemView item = new PartyInvolvedItemView(context, deleteItemListener, audit, user, null);
                items.add(item);
                selectedUsers.add(user);
                involvementTypes.add(item.auditPartyInvolved);
                answerValueArray.add(item.auditPartyInvolved.auditPartyInvolvedId);
                bundle.getNewAuditPartyInvolvedList().get(answer).add(item.auditPartyInvolved);
                partyInvolvedContainer.addView(item.getView());

            }
            saveValue();
        }
    };
    private View.OnClickListener deleteItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag is expected to be its PartyInvolvedItemView.
            PartyInvolvedItemView item = (PartyInvolvedItemView) view.getTag();

            // The record is added to the deleted list and removed from the pending new list, so a
            // record added and then removed in one session ends up only in the deleted list.
            if (bundle.getDeletedAuditPartyInvolvedList().get(answer) == null) {
                bundle.getDeletedAuditPartyInvolvedList().put(answer, new ArrayList<AuditPartyInvolved>());
            }
            bundle.getDeletedAuditPartyInvolvedList().get(answer).add(item.auditPartyInvolved);
            if (bundle.getNewAuditPartyInvolvedList().get(answer) != null) {
                bundle.getNewAuditPartyInvolvedList().get(answer).remove(item.auditPartyInvolved);
            }
            // Removal is by object, so each list drops the first element equal to this entry's
            // user, record or id, and the answer is then saved without it.
            items.remove(item);
            partyInvolvedContainer.removeView(item.getView());
            answerValueArray.remove(item.auditPartyInvolved.auditPartyInvolvedId);
            auditPartyInvolvedArray.remove(item.auditPartyInvolved);
            selectedUsers.remove(item.user);
            involvementTypes.remove(item.auditPartyInvolved);
            saveValue();
            hideButton();
        }
    };

    @Override
    public void applyReadOnly() {
        // Disables every row, hides each row's delete button and hides the add button; requires
        // createView to have run.
        for (PartyInvolvedItemView partyInvolvedItemView : items) {
            partyInvolvedItemView.viewHolder.partyInvolved.setEnabled(false);
            partyInvolvedItemView.viewHolder.involvementType.setEnabled(false);
            partyInvolvedItemView.viewHolder.removePartyInvolved.setVisibility(View.INVISIBLE);
        }
        addPartyInvolved.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        gson = new GsonBuilder().create();

        // A null settings string gives a default-constructed object; otherwise Gson parses the
        // JSON into the settings class.
        if (answer.advancedSettings == null) {
            advancedSettings = new AdvancedSettingsForPartyInvolved();
        } else {
            advancedSettings = gson.fromJson(answer.advancedSettings, AdvancedSettingsForPartyInvolved.class);
        }
        UserHelper helper = UserHelper.getInstance();
        if (answer.isAnswered()) {
            String answerValues = answer.getAnswerValue();
            // The stored value is a JSON array of ids; stripping brackets and quotes and then
            // splitting on commas turns ["a1","b2"] into a1 and b2.
            answerValues = answerValues.replace("[", "");
            answerValues = answerValues.replace("]", "");
            answerValues = answerValues.replace("\"", "");
            answerValueArray.addAll(Arrays.asList(answerValues.split(",")));
            auditPartyInvolvedArray = AuditPartyInvolvedHelper.getInstance().queryForId(answerValueArray);
            // Ids that the lookup returns as null are skipped, so they produce no row.
            for (AuditPartyInvolved involved : auditPartyInvolvedArray) {
                if (involved == null)
                    continue;
                PartyInvolvedItemView item = new PartyInvolvedItemView(context, deleteItemListener, involved);
                items.add(item);
                selectedUsers.add(helper.queryForId(involved.userId));
                involvementTypes.add(involved);
            }
            // Pending records that the add paths put in the bundle are appended as well, so they
            // reappear when the view is rebuilt.
            if (bundle.getNewAuditPartyInvolvedList().get(answer) != null) {
                for (AuditPartyInvolved involved : bundle.getNewAuditPartyInvolvedList().get(answer)) {
                    if (involved == null)
                        continue;
                    PartyInvolvedItemView item = new PartyInvolvedItemView(context, deleteItemListener, involved);
                    items.add(item);
                    selectedUsers.add(helper.queryForId(involved.userId));
                    involvementTypes.add(involved);
                }
            }
        }
    }

    /**
     * An empty list saves null rather than "[]", so removing the last entry clears the answer;
     * otherwise the ids are written as a JSON array string such as ["a1","b2"].
     */
    void saveValue() {
        if (answerValueArray.size() > 0) {
            JSONArray tmpArray = new JSONArray(answerValueArray);
            super.saveValue(tmpArray.toString());
        } else {
            super.saveValue(null);
        }
    }
}
