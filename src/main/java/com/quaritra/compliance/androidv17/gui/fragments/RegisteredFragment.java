/*
 * Ties a fragment's event bus and back stack listener registration to its attachment: both are
 * added in onAttach and removed in onDetach, or earlier, when a back stack change shows that no
 * fragment with getFragmentTag remains in the manager. The registered flag ensures removal happens
 * once, and subclasses can hook in through the two empty callbacks.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.google.common.eventbus.EventBus;

public abstract class RegisteredFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {
    protected final EventBus eventBus = CmoApplication.getInstance().getEventBus();
    private boolean registered;
    private FragmentManager fragmentManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentManager = getParentFragmentManager();
        registerFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterFragment();
    }

    @Override
    public void onBackStackChanged() {
        // getFragmentTag must return the tag the fragment was added under; otherwise the lookup
        // finds nothing and the fragment unregisters on the first back stack change.
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag());
        if (fragment == null) {
            unregisterFragment();
        }
    }

    protected void onFragmentRegistered() {

    }

    protected void onFragmentUnregistered() {

    }

    protected abstract String getFragmentTag();

    private void registerFragment() {
        eventBus.register(this);
        fragmentManager.addOnBackStackChangedListener(this);
        registered = true;
        onFragmentRegistered();
    }

    private void unregisterFragment() {
        // Skips the second call, for example onDetach after a back stack change has already
        // unregistered the fragment.
        if (registered) {
            eventBus.unregister(this);
            fragmentManager.removeOnBackStackChangedListener(this);
            registered = false;
            onFragmentUnregistered();
        }
    }
}
