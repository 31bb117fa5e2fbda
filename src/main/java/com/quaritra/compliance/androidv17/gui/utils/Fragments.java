/*
 * Replaces the fragment in a container and commits with commitAllowingStateLoss, so the commit
 * does not throw after the host saved its state. The second method also pushes the transaction
 * onto the back stack under the same tag.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class Fragments {
    public static void replace(FragmentManager fragmentManager, int resourceId, Fragment fragment, String tag) {
        fragmentManager.beginTransaction().replace(resourceId, fragment, tag).commitAllowingStateLoss();
    }

    public static void replaceAddingToBackStack(FragmentManager fragmentManager, int resourceId, Fragment fragment, String tag) {
        fragmentManager.beginTransaction().replace(resourceId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }
}
