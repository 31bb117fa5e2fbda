/*
 * Shows the home screen: a list of navigation items from HomeScreenAdapter, the stored application
 * and company logos, the current bulletins, the app title with its version, the logged-in user's
 * name and a button that shows their roles. Most of this is refreshed in onResume, which also
 * registers the fragment on the shared event bus so that a RefreshHomeItemEvent rebuilds the item
 * adapter and the left drawer. A click on an item replaces the fragment in R.id.container with the
 * matching section and checks the drawer entry at the same index. The wasEmpty flag carries the
 * bulletin list's state from one refresh to the next.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Bulletin;
import com.quaritra.compliance.androidv17.database.helpers.BulletinHelper;
import com.quaritra.compliance.androidv17.events.RefreshHomeItemEvent;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.BulletinAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.HomeScreenAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.RolesFormatter;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;
import com.quaritra.compliance.androidv17.utils.FileUtils;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.List;

public class HomeFragment extends ListFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Shared application event bus; this fragment registers in onResume and unregisters in
     * onDestroy, which is what lets isRefreshHomeItem receive events.
     */
    private EventBus eventBus = CmoApplication.getInstance().getEventBus();
    private HomeScreenAdapter adapter;
    private ImageView companyLogo;
    private ImageView applicationLogo;
    private Activity activity;
    private ListView listView;
    private AlertDialogs alertDialogs = new AlertDialogs();

    /**
     * True when the last refresh found no bulletins; it starts true so that the first non-empty
     * refresh makes the bulletin list visible.
     */
    private boolean wasEmpty = true;

    public HomeFragment() {
    }

    public static void replaceWithFragment(FragmentManager fm, int containerViewId) {
        HomeFragment newFragment = new HomeFragment();
        // A new instance is placed in the container under TAG, so every call starts from fresh
        // field values.
        Fragments.replace(fm, containerViewId, newFragment, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        if (getActivity() instanceof HomeActivity) {
            activity = getActivity();
        }
        applicationLogo = root.findViewById(R.id.applicationLogo);
        companyLogo = root.findViewById(R.id.companyLogo);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter is built only once per instance, so a fragment that is detached and attached
        // again keeps its existing adapter.
        activity = (Activity) context;
        if (adapter == null) {
            adapter = new HomeScreenAdapter(activity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            setHasOptionsMenu(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering before the lookups below means events can arrive from this point on;
        // isRefreshHomeItem also relies on listView, which is assigned at the end of this method.
        eventBus.register(this);
        setEnvAndCompLogo();
        refreshBulletins();

        CmoApplication cmoApplication = CmoApplication.getInstance();
        try {
            // getVersion declares PackageManager.NameNotFoundException; when it is thrown, the
            // stack trace is printed and the activity keeps its previous title.
            activity.setTitle(getString(R.string.appNameToDisplay, cmoApplication.getVersion()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CustomNameFormatter customNameFormatter = new CustomNameFormatter(getResources());
        // The user name view and the roles button are found in the activity's view hierarchy, not
        // in this fragment's root, so the hosting activity's layout must contain them.
        TextView loggedUserFullName = activity.findViewById(R.id.username);

        loggedUserFullName.setText(customNameFormatter.formatLoggedInUserFullName());

        Button showRoles = activity.findViewById(R.id.showRoles);
        showRoles.setOnClickListener(new SyncShowRolesClickedListener());

        // getListView needs the view from onCreateView, and the adapter is bound again on every
        // resume.
        listView = getListView();
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        // listView is set only in onResume, right after this fragment registers
        if (listView != null) {
            eventBus.unregister(this);
        }
        super.onDestroy();
    }

    private class SyncShowRolesClickedListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Opens a dialog titled with showRolesDialogTitle and listing the roles from
            // RolesFormatter; its button only cancels the dialog.
            alertDialogs.showRolesAlertDialog(getString(R.string.showRolesDialogTitle),
                    RolesFormatter.formatRoles(), getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
    }

    private void refreshBulletins() {
        ListView bulletinsList = activity.findViewById(R.id.bulletins);
        // If the activity's layout has no bulletin list, the method returns with wasEmpty
        // unchanged.
        List<Bulletin> bulletins = BulletinHelper.getInstance().getActualBulletins();
        if (bulletinsList == null) {
            return;
        }

        // Visibility changes only when the state flips. Example: the first resume finds 2
        // bulletins while wasEmpty is true, so the list is shown and wasEmpty becomes false; a
        // later resume that finds none hides the list and sets wasEmpty back to true.
        if (bulletins.isEmpty() && !wasEmpty) {
            bulletinsList.setVisibility(View.GONE);
        } else if (!bulletins.isEmpty() && wasEmpty){
            bulletinsList.setVisibility(View.VISIBLE);
        }

        if (!bulletins.isEmpty()) {
            // A new BulletinAdapter is built on each non-empty refresh, and the drawer layout is
            // passed to it along with the bulletins.
            bulletinsList.setAdapter(new BulletinAdapter(getContext(), bulletins, activity.findViewById(R.id.drawerLayout)));
            wasEmpty = false;
        } else {
            wasEmpty = true;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        HomeScreenItem.Content home = (HomeScreenItem.Content) adapter.getItem(position);

        final FragmentManager fm = getParentFragmentManager();
        ListView drawerItemsList = activity.findViewById(R.id.drawerListItems);
        // The drawer entry at the clicked item's index in the adapter's homeItems is checked, so
        // the drawer's selection matches the section being opened.
        drawerItemsList.setItemChecked(adapter.homeItems.indexOf(home), true);

        // Items are matched by their name resource against each HomeScreenItem constant; an item
        // that matches none of them only updates the drawer check.
        if (home.nameResource == HomeScreenItem.ACTIONS.getContent().nameResource) {
            ActionsFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.AUDITS.getContent().nameResource) {
            AuditsFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.FINDINGS.getContent().nameResource) {
            FindingsFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.CONTROLS.getContent().nameResource) {
            ControlsFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.AUDITEES.getContent().nameResource) {
            AuditeesFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.COMPETENCE.getContent().nameResource) {
            CompetenceFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.SYNC.getContent().nameResource) {
            SyncFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.DOCUMENTS.getContent().nameResource) {
            // The shared search query is cleared before DocumentsFragment opens.
            Constants.SEARCHED_QUERY = "";
            DocumentsFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.DASHBOARD.getContent().nameResource) {
            DashboardTabsFragment.replaceWithFragment(fm, R.id.container);
        } else if (home.nameResource == HomeScreenItem.OBLIGATION.getContent().nameResource) {
            ObligationFragment.replaceWithFragment(fm, R.id.container);
        }
    }

    //load application and company logo from the paths stored in preferences
    private void setEnvAndCompLogo() {
        FileUtils fileUtils = new FileUtils();
        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(getContext());

        String applicationLogoURL = appSharedPreferences.getStringPrefs("applicationLogo");
        // A missing preference or a bitmap that cannot be loaded leaves that image view unchanged.
        if (applicationLogoURL != null) {
            Bitmap applicationLogoBitmap = fileUtils.getLogo(applicationLogoURL);
            if (applicationLogoBitmap != null) {
                applicationLogo.setImageBitmap(applicationLogoBitmap);
            }
        }
        String companyLogoURL = appSharedPreferences.getStringPrefs("companyLogo");
        if (companyLogoURL != null) {
            Bitmap companyLogoBitmap = fileUtils.getLogo(companyLogoURL);
            if (companyLogoBitmap != null) {
                companyLogo.setImageBitmap(companyLogoBitmap);
            }
        }
    }

    /**
     * Guava's EventBus calls this for each posted RefreshHomeItemEvent: the item list is rebuilt,
     * a new adapter replaces the old one, the drawer is refreshed and the list is rebound. The
     * cast means the host must be a HomeActivity.
     */
    @Subscribe
    public void isRefreshHomeItem(RefreshHomeItemEvent refreshHomeItemEvent) {
        HomeScreenItem.refreshHomeScreenItem();
        adapter = new HomeScreenAdapter(this.activity);
        ((HomeActivity)activity).refreshLeftDrawer();
        listView.setAdapter(adapter);
    }
}
