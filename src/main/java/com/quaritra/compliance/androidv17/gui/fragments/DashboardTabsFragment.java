/*
 * Shows two dashboard pages, titled "Default" and "All", in a ViewPager2 linked to a TabLayout.
 * The adapter is sized from the tab count. A TabLayoutMediator names the tabs by position, and
 * selecting a tab moves the pager. On resume the dashboard page is refreshed through the adapter's
 * static dashboardFragment field, which is cleared again on detach.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.adapters.DashboardTabsPagerAdapter;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class DashboardTabsFragment extends RegisteredFragment implements TabLayout.OnTabSelectedListener {

    private ViewPager2 viewPager;

    public static final String TAG = DashboardTabsFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Indexed by pager position in the mediator below, so it needs one entry for each page the
        // adapter gives.
        String tabTitles[] = new String[]{
                "Default",
                "All",
        };

        View dashboardView = inflater.inflate(R.layout.fragment_dashboard_tabs, container, false);

        viewPager = dashboardView.findViewById(R.id.dashboard_viewPager);

        TabLayout tabLayout = dashboardView.findViewById(R.id.dashboard_tablayout);

        // Two tabs are added so that getTabCount passes 2 to the adapter. On attach, the mediator
        // rebuilds the tabs from the adapter's item count.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        final DashboardTabsPagerAdapter adapter = new DashboardTabsPagerAdapter(this, tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(tabTitles[position])).attach();

        tabLayout.addOnTabSelectedListener(this);

        return dashboardView;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // do nothing
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // do nothing
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();

        if (activity != null) {
            Activities.showActionBar(activity);
            activity.setTitle(getString(R.string.commonDashboard));
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The field is null before a dashboard page is created and after this fragment detaches,
        // so the refresh is skipped then.
        if(DashboardTabsPagerAdapter.dashboardFragment != null){
            DashboardTabsPagerAdapter.dashboardFragment.refreshList();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the static reference so a later onResume cannot refresh a page of a detached
        // fragment.
        DashboardTabsPagerAdapter.dashboardFragment = null;
    }

    /**
     * Adds the transaction to the back stack, so Back returns to the previous screen.
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, @IdRes int layoutId){
        Fragments.replaceAddingToBackStack(fragmentManager, layoutId, new DashboardTabsFragment(), TAG);
    }

    /**
     * Replaces without adding to the back stack, unlike replaceWithFragment.
     */
    public static void replaceFragment(FragmentManager fragmentManager, @IdRes int layoutId){
        Fragments.replace(fragmentManager, layoutId, new DashboardTabsFragment(), TAG);
    }
}
