/*
 * Displays the auditee history layout and holds no state or logic. replaceWithFragment creates a
 * fresh instance and hands it to Fragments.replaceAddingToBackStack under TAG.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;

public class AuditeeHistoryFragment extends Fragment
{
  private static final String TAG = "AuditeeHistoryFragment";

  public static void replaceWithFragment(FragmentManager fm, int containerID)
  {
    Fragment fragment = new AuditeeHistoryFragment();
    Fragments.replaceAddingToBackStack(fm, containerID, fragment, TAG);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // The false flag returns the view unattached, because the fragment manager adds it to the
    // container itself.
    return inflater.inflate(R.layout.fragment_auditee_history, container, false);
  }
}
