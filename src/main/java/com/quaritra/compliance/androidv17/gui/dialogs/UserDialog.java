/*
 * Shows a searchable list of users in a dialog and passes the tapped user to a listener. onCreate
 * wires the views, then an AsyncTask loads and sorts users off the main thread, optionally adding
 * a blank "Not Selected" entry first, and keeps them as both the displayed list and a backup copy.
 * Each search keystroke rebuilds the displayed list from the backup, and a tap reads the user at
 * that position, dismisses, then notifies the listener.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.androidv17.gui.adapters.PartyInvolvedAdapter;
import com.quaritra.compliance.androidv17.gui.utils.recycler.ItemDividerDecoration;
import com.quaritra.compliance.androidv17.gui.utils.recycler.RecyclerViewClickListener;
import com.quaritra.compliance.androidv17.gui.utils.recycler.RecyclerViewTouchListener;
import com.quaritra.compliance.androidv17.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDialog extends Dialog {
  /**
   * Receives the tapped user, called after dismiss() has been requested.
   */
  public interface PartyInvolvedAdapterListener {
    void onUserSelected(User user);
  }

  private RecyclerView recyclerView;
  private PartyInvolvedAdapter usersAdapter;
  private boolean addBlankUser = false;
  /**
   * The displayed, possibly filtered, list; click positions index into it, so it must stay in step
   * with what the adapter shows.
   */
  private List<User> users;
  /**
   * Full loaded list that every search refills users from; it is a separate list, so clearing
   * users while filtering does not lose the unfiltered data.
   */
  private List<User> backUpUserList;
  private EditText searchText;
  private PartyInvolvedAdapterListener listener;
  private AdvancedSettingsForPartyInvolved advancedSettings;
  private ProgressBar loader;
  private TextView progressBarMessage;
  private TextView cancelText;
  private Context context;

  private Audit audit;

  public UserDialog(Context context, Audit audit, AdvancedSettingsForPartyInvolved advancedSettings) {
    super(context);
    this.context = context;
    this.audit = audit;
    this.advancedSettings = advancedSettings;

  }

  public void setListener(PartyInvolvedAdapterListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_spinner);
    // Views must be found before iniObjects configures the RecyclerView, and the listeners and
    // LoadData.onPreExecute use the same views.
    initViews();
    iniObjects();
    initListeners();
    new LoadData().execute();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Both lists are emptied when the dialog stops; nothing refills them until LoadData runs
    // again.
    users.clear();
    backUpUserList.clear();
  }

  private void initViews() {
    recyclerView = findViewById(R.id.recyclerView);
    searchText = findViewById(R.id.searchText);
    loader = findViewById(R.id.loader);
    progressBarMessage = findViewById(R.id.progress_bar_message);
    cancelText = findViewById(R.id.dialogCancel);
  }

  private void iniObjects() {
    users = new ArrayList<>();
    backUpUserList = new ArrayList<>();
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addItemDecoration(new ItemDividerDecoration(context, LinearLayoutManager.VERTICAL));
    usersAdapter = new PartyInvolvedAdapter(users);
    recyclerView.setAdapter(usersAdapter);
  }

  /**
   * The flag is read by the background load, so this must be called before the dialog is shown;
   * the load resets it, so only one load adds the blank entry.
   */
  public void addBlankUserOnTop() {
    this.addBlankUser = true;
  }

  private void initListeners() {
    searchText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        //compare every word that user type and compare with every user names
        users.clear();
        // An empty query restores the whole backup; otherwise a user matches when the lowercased
        // query occurs anywhere in "first last", so typing "SMI" keeps Jane Smith.
        if (s.length() == 0) {
          users.addAll(backUpUserList);
        } else {
          for (User user : backUpUserList) {
            String name = user.firstName + " " + user.lastName;
            if (name.toLowerCase().contains(s.toString().toLowerCase())) {
              users.add(user);
            }
          }
        }
        usersAdapter.updateAdapter(users);
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(context, recyclerView, new RecyclerViewClickListener() {
      @Override
      public void onClick(View view, int position) {
        // The position refers to the filtered list, which is why users is indexed and not
        // backUpUserList.
        User user = users.get(position);
        // Dismissing comes before the callback, so the listener runs with the dialog already
        // closing.
        dismiss();
        if (listener != null) {
          listener.onUserSelected(user);
        }
      }

      @Override
      public void onLongClick(View view, int position) {

      }
    }));
    cancelText.setOnClickListener(v -> dismiss());
  }

  class LoadData extends AsyncTask<Void, Void, List<User>> {

    @Override
    protected void onPreExecute() {
      loader.setVisibility(View.VISIBLE);
      progressBarMessage.setVisibility(View.VISIBLE);
      searchText.setVisibility(View.GONE);
      cancelText.setVisibility(View.GONE);
    }

    @Override
    protected List<User> doInBackground(Void... voids) {
      List<User> loaded;
      // With the restriction lifted, the helper's all-users query is used; otherwise users are
      // limited to the audit's group and auditee, so audit must be non-null on that path.
      if (advancedSettings != null && advancedSettings.isNotRestrictPartyInvolved()) {
        loaded = UserHelper.getInstance().getAllUsersWithOriginalUserIDsNullAndCreatedByUserIDNotNull();
      } else {
        loaded = UserHelper.getInstance().getUsers(audit.groupId, audit.auditeeId, false,
                advancedSettings == null ? null : advancedSettings.TypeOfUserID);
      }
      Collections.sort(loaded, new NameComparator());
      // The blank entry is inserted after sorting so it stays at index 0; it carries userId 0.
      if (addBlankUser) {
        addBlankUser = false;
        User dummyUser = new User();
        dummyUser.firstName = "Not ";
        dummyUser.lastName = "Selected";
        dummyUser.userId = 0L;
        loaded.add(0, dummyUser);
      }
      return loaded;
    }

    @Override
    protected void onPostExecute(List<User> loaded) {
      // users now points at the loaded list itself, while backUpUserList holds a copy of it.
      users = loaded;
      backUpUserList.clear();
      backUpUserList.addAll(users);
      usersAdapter.updateAdapter(users);
      loader.setVisibility(View.GONE);
      progressBarMessage.setVisibility(View.GONE);
      searchText.setVisibility(View.VISIBLE);
      cancelText.setVisibility(View.VISIBLE);
    }
  }
}
