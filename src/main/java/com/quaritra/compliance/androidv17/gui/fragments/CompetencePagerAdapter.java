/*
 * Supplies the competence table pages to the fragment's ViewPager. Page i comes from
 * CompetenceTableFragment.getFragment(context, i), and the page count is read from
 * CompetenceService each time it is asked for. Only the current page is resumed.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaritra.compliance.androidv17.services.CompetenceService;

public class CompetencePagerAdapter extends FragmentStatePagerAdapter {
    Context context;

    CompetencePagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        return CompetenceTableFragment.getFragment(this.context, i);
    }

    @Override
    public int getCount() {
        return CompetenceService.getPageColumn(context);
    }
}
