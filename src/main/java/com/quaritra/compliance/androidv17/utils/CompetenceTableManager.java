/*
 * Holds the registered competence table fragments and passes scroll events and new user data on to
 * each of them. Registering a fragment calls its onScroll at once, so it lines up with the others.
 */
package com.quaritra.compliance.androidv17.utils;

import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.gui.fragments.CompetenceTableFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *	Keeps the registered table fragments in sync on scroll and on data updates
 *
 */
public class CompetenceTableManager  {

    /**
     * Created on the first registration and null until then, so unregistering, onFragmentScrolled
     * and onFragmentAdapterUpdate need at least one earlier registration.
     */
    List<CompetenceTableFragment> fragmentObservers;

    public void setStartScrollPosition(CompetenceTableFragment tableFragment) {
        tableFragment.onScroll();
    }

    public void registerFragmentObserver(CompetenceTableFragment fragment) {

        if (fragmentObservers == null)
            fragmentObservers = new ArrayList<>();
        fragmentObservers.add(fragment);
        fragment.onScroll();

    }

    public void unregisteredFragmentObserver(CompetenceTableFragment fragment) {
        fragmentObservers.remove(fragment);
    }


    public void onFragmentScrolled() {
        for (CompetenceTableFragment item : fragmentObservers) {
            item.onScroll();
        }
    }

    /**
     * Every fragment gets the same user list, so all tables show the same rows.
     */
    public void onFragmentAdapterUpdate(List<User> users) {
        for (CompetenceTableFragment item : fragmentObservers) {
            item.setTable(users);
        }
    }

}
