/*
 * Supplies the pages of a ViewPager2: the first page is a dashboard, and every other position gets
 * a new dashboard list. Only the constructor that takes a count sets the page count; the other two
 * leave it at zero.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.quaritra.compliance.androidv17.gui.fragments.DashboardAllListFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DashboardFragment;

public class DashboardTabsPagerAdapter extends FragmentStateAdapter {
    private int tabCount;
    /**
     * Static, so every instance of this adapter reuses the same page-zero fragment once it has
     * been created.
     */
    public static DashboardFragment dashboardFragment;


    public DashboardTabsPagerAdapter(@NonNull Fragment fragment, int count) {
        super(fragment);
        tabCount = count;
    }

    public DashboardTabsPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    public DashboardTabsPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public synchronized Fragment createFragment(int position) {
        // Returning the stored fragment for position 0 hands ViewPager2 the same instance each
        // time it asks for that page. synchronized keeps two callers from both creating one.
        if (position == 0) {
            if (dashboardFragment == null)
                dashboardFragment = new DashboardFragment();
            return dashboardFragment;
        } else {
            return new DashboardAllListFragment();
        }
    }

    @Override
    public int getItemCount() {
        return tabCount;
    }
}
