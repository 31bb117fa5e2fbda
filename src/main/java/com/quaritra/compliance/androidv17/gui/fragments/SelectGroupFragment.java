/*
 * Lets the user pick one group from a list passed in by the caller, with a search field that
 * filters it as the user types. replaceWithFragment copies the groups and stores the listener
 * before the fragment is shown on the back stack. onCreateView inflates the layout once and wires
 * the adapter and search bar. When a row is clicked, the group id is parsed from the clicked
 * object, passed to the listener, and the fragment pops itself off the back stack.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.adapters.SelectGroupAdapter;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.listeners.OnGroupSelectedListener;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupFragment extends RegisteredFragment
    implements SelectGroupAdapter.GroupClicked {

  private static final String TAG = "selectGroupFragment";

  private View view;
  private RecyclerView recyclerView;
  private EditText searchGroup;
  private String searchString;
  private SelectGroupAdapter adapter;
  private Activity activity;
  private OnGroupSelectedListener onGroupSelectedListener;

  /**
   * Holds a copy of the caller's groups; this same list backs the adapter.
   */
  private List<Group> groupList = new ArrayList<>();

  public static void replaceWithFragment(
      FragmentManager fragmentManager,
      FragmentActivity activity,
      int containerResId,
      List<Group> groups,
      OnGroupSelectedListener onGroupSelectedListener) {
    SelectGroupFragment fragment = new SelectGroupFragment();
    fragment.activity = activity;
    fragment.groupList.addAll(groups);
    fragment.onGroupSelectedListener = onGroupSelectedListener;
    Fragments.replaceAddingToBackStack(
        fragmentManager, containerResId, fragment, SelectGroupFragment.TAG);
  }

  @Override
  public View onCreateView(
          LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // The view is reused when the fragment comes back from the back stack, so the search text and
    // the listeners set up in initViews are kept.
    if (view == null) {
      view = inflater.inflate(R.layout.dialog_group_list, container, false);
      initViews();
    }
    return view;
  }

  private void initViews() {
    TextView title = view.findViewById(R.id.select_single_group_title);
    title.setText(getText(R.string.select_single) + " " + CustomNames.GROUP);
    searchGroup = view.findViewById(R.id.searchGroup);
    recyclerView = view.findViewById(R.id.select_single_group_list);

    initView();
  }

  @Override
  public void onGroupClicked(Object selectedGroup) {
    // The id is read from the clicked object's toString, which must be a decimal long or parseLong
    // throws NumberFormatException.
    long id = Long.parseLong(selectedGroup.toString());
    if (onGroupSelectedListener != null) {
      onGroupSelectedListener.onGroupSelected(id);
    }
    FragmentActivity fragmentActivity = requireActivity();
    // The listener runs before the pop, so it receives the id while this screen is still on the
    // stack.
    fragmentActivity.getSupportFragmentManager().popBackStack();
  }

  private void initView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
    recyclerView.setLayoutManager(layoutManager);
    adapter = new SelectGroupAdapter(groupList, this);
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(
        new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
    setupSearchBar();
  }

  private void setupSearchBar() {
    searchGroup.addTextChangedListener(
        new TextWatcher() {

          public void afterTextChanged(Editable s) {
            // The clear icon appears at the right end only while there is text; the adapter is
            // asked to filter on every change, including when the field is emptied.
            if (s.length() == 0) {
              searchGroup.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search, 0, 0, 0);
              searchString = "";
            } else {
              searchString = s.toString();
              searchGroup.setCompoundDrawablesWithIntrinsicBounds(
                  R.drawable.ic_search, 0, R.drawable.ic_clear_black, 0);
            }
            adapter.filterList(searchString);
          }

          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }
        });

    searchGroup.setOnEditorActionListener(
        (v, actionId, event) -> {
          // The search action only records the text and hides the keyboard, since the watcher has
          // already filtered; returning true consumes the action.
          searchString = v.getText().toString();
          searchGroup.clearFocus();
          InputMethodManager imm =
                  (InputMethodManager)
                          requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(searchGroup.getWindowToken(), 0);
          return true;
        });

    // Tapping the clear icon at the right edge empties the search field
    searchGroup.setOnTouchListener(
        (v, event) -> {
          if (!Strings.isNullOrEmpty(searchGroup.getText().toString())) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              // Checks that the tap falls within the width of the right-hand drawable (index 2)
              // measured from the field's right edge.
              if (event.getRawX()
                  >= (searchGroup.getRight()
                  - searchGroup.getCompoundDrawables()[2].getBounds().width())) {
                searchGroup.clearFocus();
                InputMethodManager imm =
                        (InputMethodManager)
                                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchGroup.getWindowToken(), 0);
                searchString = "";
                // Clearing the text fires the watcher, which removes the clear icon and filters
                // with an empty string.
                searchGroup.setText("");
                return true;
              }
            }
          }
          // Other touches return false so the field still handles them, for example to place the
          // cursor.
          return false;
        });
  }

  @Override
  protected String getFragmentTag() {
    return TAG;
  }
}
