/*
 * Lists auditees, built from all auditee types, and opens a popup for a tapped row. onCreateView
 * inflates the layout, binds a ViewHolder and sets the plural column heading. onActivityCreated
 * shows the action bar, sets the title and stores the context. onResume then runs updateAuditees,
 * which builds the AuditeesAdapter on a background executor and attaches it to the list on the
 * main thread. The adapter relies on context having been set in onActivityCreated before that
 * first resume.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.AuditeesAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.androidv17.gui.popups.AuditeePopup;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.jactiveresource.Inflector;

public class AuditeesFragment extends RegisteredFragment implements ChainedAdapters.OnAdaptersUpdatedListener
{
  private static final String TAG = AuditeesFragment.class.getSimpleName();

  /**
   * Created once, on the first updateAuditees run, and reused on every later resume.
   */
  private AuditeesAdapter auditeesAdapter;
  private ViewHolder     viewHolder;
  private DataBundle dataBundle;
  private Context        context;
  private Calendar       fromDate;
  private Calendar       toDate;
  private Calendar       actuallyDate;
  /**
   * Set only when the host is a HomeActivity and null otherwise; it is handed to each
   * AuditeePopup.
   */
  private FragmentActivity activity;

  private void updateAuditees()
  {
    new AsyncTask<Void, Void, Void>()
    {
      // Disables the list and shows the progress bar before loading, so rows cannot be tapped
      // while the adapter is still being built.
      protected void onPreExecute()
      {
        viewHolder.list.setEnabled(false);
        viewHolder.progressBar.setVisibility(View.VISIBLE);
      }

      protected Void doInBackground(Void... p)
      {
        LinkedList<AuditeeType> auditeeTypes = new LinkedList<>(AuditeeTypeHelper.getInstance()
                .queryForAll());

        // Auditee types are queried on every resume, but the adapter is built only the first time;
        // later resumes just show and then hide the progress bar.
        if(auditeesAdapter == null)
        {
          auditeesAdapter = new AuditeesAdapter(AuditeesFragment.this, dataBundle, context, auditeeTypes);
          auditeesAdapter.update();
        }

        return null;
      }

      protected void onPostExecute(Void params)
      {
        // Attaching only when the list has no adapter avoids setting the same adapter again on
        // later resumes.
        if(viewHolder.list.getAdapter() == null)
        {
          viewHolder.list.setAdapter(auditeesAdapter);
        }

        viewHolder.progressBar.setVisibility(View.GONE);
        viewHolder.list.setEnabled(true);
      }
    }.executeOnExecutor((CmoApplication.getInstance().getBackgroundExecutor()));
  }

  public static void replaceWithFragment(FragmentManager fm, int containerID)
  {
    AuditeesFragment fragment = new AuditeesFragment();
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
    dataBundle = new DataBundle();

    View view = inflater.inflate(R.layout.fragment_auditees, container, false);
    viewHolder = new ViewHolder(view);
    // Uses the plural of the auditee custom name, so the heading follows whatever label that name
    // holds.
    viewHolder.auditeesColumnName.setText(Inflector.pluralize(CustomNames.AUDITEE.toString()));

    if (getActivity() instanceof HomeActivity)
    {
      this.activity = getActivity();
    }

    return view;
  }

  @Override
  protected String getFragmentTag()
  {
    return null;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // getActivity can return null when the fragment is not attached. In that case the title,
    // options menu and context are left unset.
    Activity activity = getActivity();
    if (activity != null)
    {
      Activities.showActionBar(activity);
      activity.setTitle(Inflector.pluralize(CustomNames.AUDITEE.toString()));
      setHasOptionsMenu(true);
      context = activity;
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    updateAuditees();
  }

  // region Options menu

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // The filter item is consumed by returning true; any other item falls through to the
    // superclass.
    if (item.getItemId() == R.id.filter)
    {
      showFilterDialog();
      return true;
    }
    else
    {
      return super.onOptionsItemSelected(item);
    }
  }

  // endregion

  // region Popup

  private void showFilterDialog()
  {
  }

  // endregion

  @Override
  public void onAdaptersUpdated()
  {

  }

  public class ViewHolder
  {
    @BindView(R.id.auditeesList)
    public ListView    list;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.auditeesColumnName)
    public TextView    auditeesColumnName;

    public ViewHolder(View view)
    {
      ButterKnife.bind(this, view);

      // A row tap looks up the auditee at that position in the adapter and inflates a popup view.
      // AuditeePopup then shows it for the tapped row, which must be a LinearLayout for the cast
      // to succeed.
      list.setOnItemClickListener((parent, rowView, position, id) ->
      {
        // Get data around the row
        Auditee auditee = (Auditee) auditeesAdapter.getItem(position);
        // Create the popup view
        View popupTopView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_auditee, parent, false);
        // Create the popup
        AuditeePopup popup = new AuditeePopup(popupTopView, auditee, (LinearLayout) rowView, activity);
        popup.show();
      });
    }
  }
}
