/*
 * Shows a dashboard widget that lists compliance actions, filtered by the settings stored with a
 * widget record. The Activity constructor looks up the widget by id, keeps its title, and parses
 * its JSON settings into category, group and auditee id lists, a responsible party and a date
 * range. getView must run before refreshList, because it creates the adapter and finds the
 * recycler that both use. Both call initValues, which queries actions with those filters and sorts
 * them. Taps come back through onActionClicked, which opens the action editor when the user may
 * view the action.
 */
package com.quaritra.compliance.androidv17.gui.views.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomDashboardWidgetHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.adapters.WidgetActionListAdapter;
import com.quaritra.compliance.androidv17.gui.utils.DashboardWidgetTypes;
import com.quaritra.compliance.androidv17.gui.utils.DateTimeUtils;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class WidgetActionListView extends RecyclerView implements WidgetActionListAdapter.ActionClicked {
    LinearLayout view;
    TextView title;
    WidgetActionListAdapter adapter;
    List<Action> actions;
    String[] itemList = null;
    FragmentManager manager;
    Activity context;
    RecyclerView actionListRecycler;
    /**
     * Height the recycler has in the inflated layout, captured in getView and restored by
     * setRecyclerViewHeight when the list is short.
     */
    private int recyclerLayoutHeight;

    /**
     * Filters read from the widget settings; each stays empty when its key is missing and goes to
     * the action query as it stands.
     */
    private List<Long> actionCategoryIDs = new ArrayList<>();
    private List<Long> groupIDs = new ArrayList<>();
    private List<String> auditeeIDs = new ArrayList<>();

    private Long responsiblePartyID;
    private Date fromDate;
    private Date toDate;
    private String titleText;

    /**
     * Only this constructor loads the widget settings and keeps the Activity used for inflating
     * and starting screens.
     */
    public WidgetActionListView(Activity context, FragmentManager manger, String widgetIDString) {
        super(context);
        this.manager = manger;
        this.context = context;
        getWidgetProperties(widgetIDString);
    }

    public WidgetActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetActionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns quietly on an empty id, an unknown widget or empty settings, leaving the title null
     * and every filter at its default; getView then uses the action widget type name as the title.
     */
    private void getWidgetProperties(String widgetIDString) {
        com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget widget = null;
        if (Strings.isNullOrEmpty(widgetIDString)) {
            return;
        }

        widget = CustomDashboardWidgetHelper.getInstance().getCustomDashboardWidgetByWidgetId(widgetIDString);
        if (widget == null) {
            return;
        }

        titleText = widget.title;

        if (Strings.isNullOrEmpty(widget.settings)) {
            return;
        }

        parseFromJsonString(widget.settings);
    }

    /**
     * Each key is read in its own try block, so a missing or malformed key is logged and skipped
     * without losing the others. The single ActionCategoryID and GroupID values and the
     * ActionCategoryIDs and GroupIDs arrays feed the same lists, so an id given both ways appears
     * twice.
     */
    private void parseFromJsonString(String jsonString) {
        JSONObject json = null;

        try {
            json = new JSONObject(jsonString);
        } catch (Exception e) {
            Timber.e("Could not Create JSON Object: \""+e+"\"");
        }

        if (json == null) {
            return;
        }

        try {
            long actionCategoryID = json.getLong("ActionCategoryID");
            actionCategoryIDs.add(actionCategoryID);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \""+e+"\"");
        }

        try {
            // The value is read as text and parsed again, so both a JSON array and a string
            // holding array text are accepted.
            String actionCategoryIDs_string = json.getString("ActionCategoryIDs");
            JSONArray jsonArray = new JSONArray(actionCategoryIDs_string);
            for (int i=0; i<jsonArray.length(); i++) {
                actionCategoryIDs.add(jsonArray.getLong(i));
            }
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \""+e+"\"");
        }

        try {
            long groupID = json.getLong("GroupID");
            groupIDs.add(groupID);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \""+e+"\"");
        }

        try {
            String groupIDs_string = json.getString("GroupIDs");
            JSONArray jsonArray = new JSONArray(groupIDs_string);
            for (int i=0; i<jsonArray.length(); i++) {
                groupIDs.add(jsonArray.getLong(i));
            }
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \""+e+"\"");
        }

        try {
            String auditeeIDs_string = json.getString("AuditeeIDs");
            JSONArray jsonArray = new JSONArray(auditeeIDs_string);
            for (int i=0; i<jsonArray.length(); i++) {
                auditeeIDs.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \""+e+"\"");
        }

        try {
            // Left null when absent; initValues then substitutes -2 before querying.
            responsiblePartyID = json.getLong("ResponsiblePartyID");
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \""+e+"\"");
        }

        try {
            String fromDate_string = json.getString("FromDate");
            fromDate = getDateFromString(fromDate_string);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \""+e+"\"");
        }

        try {
            String toDate_string = json.getString("ToDate");
            toDate = getDateFromString(toDate_string);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \""+e+"\"");
        }
    }

    /**
     * Reads text of the form "/Date(1500000000000)/": the part between "Date(" and the first ')'
     * becomes 1500000000000 epoch milliseconds. Empty text, the literal null, or text without
     * "Date(" gives null. Extra characters inside the parentheses make parseLong throw, and the
     * caller's catch logs that.
     */
    private Date getDateFromString(String string) {
        String date_milliseconds;
        Date date;

        if (Strings.isNullOrEmpty(string) || string.equals("null")) {
            return null;
        }

        if (!string.contains("Date(")) {
            return null;
        }

        date_milliseconds = string.substring(string.indexOf("Date(")+5, string.indexOf(')'));
        date = new Date(Long.parseLong(date_milliseconds));

        return date;
    }

    /**
     * Queries actions first so the adapter starts with data, then inflates the layout, sets the
     * title and attaches a vertical list with dividers. The layout height is recorded before
     * setRecyclerViewHeight can change it.
     */
    public View getView() {
        initValues();

        this.view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_event_action, null);
        this.title = this.view.findViewById(R.id.widgetEventActionTitle);
        if (Strings.isNullOrEmpty(titleText)) {
            titleText = DashboardWidgetTypes.ACTION.toString();
        }
        this.title.setText(titleText);
        actionListRecycler = this.view.findViewById(R.id.widgetEventAction_recycler);
        recyclerLayoutHeight = actionListRecycler.getLayoutParams().height;

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        actionListRecycler.setLayoutManager(layoutManager);

        adapter = new WidgetActionListAdapter(actions, context, this);
        actionListRecycler.setAdapter(adapter);
        actionListRecycler.addItemDecoration(new DividerItemDecoration(actionListRecycler.getContext(), DividerItemDecoration.VERTICAL));

        setRecyclerViewHeight();

        return this.view;
    }

    /**
     * Re-queries with the same filters, hands the new list to the adapter, redraws and resizes.
     */
    public void refreshList() {
        initValues();
        adapter.updateActionList(actions);
        adapter.notifyDataSetChanged();
        setRecyclerViewHeight();
    }

    public FragmentManager getManager() {
        return manager;
    }

    /**
     * Lists under 8 rows get back the layout height. From 8 rows on, the recycler is measured with
     * no size limit and capped at 800 pixels: a measured 1200 becomes 800, while 650 stays 650.
     */
    private void setRecyclerViewHeight() {
        if (adapter.getItemCount() < 8) {
            ViewGroup.LayoutParams layoutParams = actionListRecycler.getLayoutParams();
            layoutParams.height = recyclerLayoutHeight;
            actionListRecycler.setLayoutParams(layoutParams);
            return;
        }

        actionListRecycler.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        int recyclerHeight = actionListRecycler.getMeasuredHeight();
        ViewGroup.LayoutParams params = actionListRecycler.getLayoutParams();

        params.height = (recyclerHeight > 800) ? 800 : recyclerHeight;
        actionListRecycler.setLayoutParams(params);

        actionListRecycler.requestLayout();
    }

    /**
     * Local dates default to the far past and far future from DateTimeUtils, so a widget without a
     * range is not limited by date; the stored date fields are only read.
     */
    private void initValues() {
        Date fromDate = DateTimeUtils.getFarPastCalendarInstance().getTime();
        Date toDate = DateTimeUtils.getFarFutureCalendarInstance().getTime();

        if (this.fromDate != null) {
            fromDate = this.fromDate;
        }

        if (this.toDate != null) {
            toDate = this.toDate;
        }

        // Unlike the dates, this default is written into the field, so later refreshes reuse -2.
        if (responsiblePartyID == null) {
            responsiblePartyID = -2L;
        }

        actions = ActionHelper.getInstance().getActionListForWidget(groupIDs, auditeeIDs, actionCategoryIDs, responsiblePartyID, fromDate, toDate);
        // rhs is compared to lhs, so the latest due date comes first; itemList mirrors the sorted
        // action texts and keeps its earlier contents when the query returns nothing.
        if (actions.size() > 0) {

            Collections.sort(actions, new Comparator<Action>() {
                @Override
                public int compare(Action lhs, Action rhs) {
                    return rhs.dueDate.compareTo(lhs.dueDate);
                }
            });
            itemList = new String[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                itemList[i] = actions.get(i).actionText;
            }
        }
    }

    /**
     * position indexes actions, the list last handed to the adapter by getView or refreshList.
     */
    @Override
    public void onActionClicked(int position) {
        Intent intent = null;

        boolean checkAccessView = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowViewAction");
        // New actions open without the AllowViewAction right; other actions need it, or only a
        // toast naming the custom action label is shown.
        if (actions.get(position).isNew || checkAccessView) {
            intent = new EditActionActivity.Builder()
                    .setActionId(actions.get(position).actionId)
                    .buildIntent(getContext());
            intent.putExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_IS_EDIT", true);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.cannotViewAction, CustomNames.ACTION), Toast.LENGTH_SHORT).show();
        }
    }
}
