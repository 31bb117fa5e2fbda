/*
 * Shows all custom dashboards in a RecyclerView, sorted by lowercased name, with a search field
 * that queries and sorts again on every text change. The view is inflated and wired once, then
 * cached in a field, so later onCreateView calls return the same view with its current list.
 * Tapping a row hides the keyboard and opens DashboardFragment for the dashboard at that position
 * in the current list.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboard;
import com.quaritra.compliance.androidv17.database.helpers.CustomDashboardHelper;
import com.quaritra.compliance.androidv17.gui.adapters.DashboardAllListAdapter;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DashboardAllListFragment extends RegisteredFragment implements DashboardAllListAdapter.DashboardClicked {

    private static final String TAG = DashboardAllListFragment.class.getSimpleName();

    private EditText searchView;
    /**
     * Current query result, replaced on each search; the position passed to onDashboardClicked
     * indexes into it, so it must stay the list the adapter was last given.
     */
    private List<CustomDashboard> customDashboards;
    private View view;
    private RecyclerView listRecycler;
    private DashboardAllListAdapter adapter;

    public DashboardAllListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view is returned as-is when the view is requested again, so the adapter,
        // decoration and listeners are set up only once.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_all_dashboard, container, false);

            searchView = view.findViewById(R.id.dashboardSearch);

            initValues(null);

            //Setting listener for search bar
            setupSearchbar();

            //Making and populating the list with the base
            listRecycler = view.findViewById(R.id.all_dashboard_recycler);

            LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
            listRecycler.setLayoutManager(layoutManager);

            adapter = new DashboardAllListAdapter(customDashboards, this);
            listRecycler.setAdapter(adapter);
            listRecycler.addItemDecoration(new DividerItemDecoration(listRecycler.getContext(), DividerItemDecoration.VERTICAL));
        }

        return view;
    }

    /**
     * A null or empty search loads every dashboard; otherwise it loads those matched by the
     * helper's string query. Lists of two or more are sorted case-insensitively, e.g. "beta" comes
     * before "Gamma", though a plain comparison would put "Gamma" first.
     */
    private void initValues(String searchValue) {
        if (Strings.isNullOrEmpty(searchValue)) {
            customDashboards = CustomDashboardHelper.getInstance().getAllCustomDashboard();
        } else {
            customDashboards = CustomDashboardHelper.getInstance().getAllCustomDashboardByStr(searchValue);
        }

        if (customDashboards.size() > 1) {
            Collections.sort(customDashboards, new Comparator<CustomDashboard>() {
                @Override
                public int compare(CustomDashboard o1, CustomDashboard o2) {
                    return (o1.dashboardName.toLowerCase()).compareTo(o2.dashboardName.toLowerCase());
                }
            });
        }
    }

    /**
     * Clears focus first, then asks the input method service to hide the keyboard for the search
     * field's window; returns quietly if either one is missing.
     */
    private void hideKeyboard() {
        if (searchView == null) {
            return;
        }

        searchView.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    private void setupSearchbar() {

        //handle filter actions when text is changes
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text maps to null, so the full list is reloaded.
                if (s.length() == 0)
                    initValues(null);
                else
                    initValues(s.toString());
                updateList();
            }
        });

        //handle filter action when search is finished
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event) {
                // Any editor action, such as Done or search, only hides the keyboard, because
                // filtering already happened as the text changed.
                hideKeyboard();
                return true;
            }
        });
    }

    private void updateList() {
        // The adapter gets the newly built list before redrawing, which keeps its positions
        // aligned with customDashboards.
        adapter.updateList(customDashboards);
        adapter.notifyDataSetChanged();
    }


    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onDashboardClicked(int position) {
        hideKeyboard();
        // The position refers to the filtered, sorted list, so the id matches the row shown.
        DashboardFragment.replaceWithFragment(requireActivity().getSupportFragmentManager(), R.id.container, customDashboards.get(position).customDashboardId);
    }
}
