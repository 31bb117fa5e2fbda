/*
 * Shows a dashboard widget that lists audit events chosen by filters stored in that widget's saved
 * settings. The Activity constructor looks the widget up by id, keeps its title and parses its
 * JSON settings into auditee, auditee type, group, date range and template filters. getView then
 * runs the audit query with those filters, inflates the card layout, binds the results to a
 * WidgetEventListAdapter and sizes the list. refreshList reruns the query into the same adapter,
 * so getView must be called first because it creates the adapter and the recycler. Tapping a row
 * opens the matching audit in PerformAuditFragment.
 */
package com.quaritra.compliance.androidv17.gui.views.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomDashboardWidgetHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.gui.adapters.WidgetEventListAdapter;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.utils.DashboardWidgetTypes;
import com.quaritra.compliance.androidv17.gui.utils.DateTimeUtils;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class WidgetEventListView extends RecyclerView implements WidgetEventListAdapter.EventClicked {
/**
 * Matched against the literal text "null" because a JSON null read with getString comes back as
 * that word rather than as a Java null.
 */
private static final String NULL_STRING = "null";
String[] itemList = null;
    WidgetEventListAdapter adapter;
    /**
     * Latest query result. The adapter and onEventClicked both index into it, so it must be
     * replaced only alongside adapter.updateList.
     */
    List<Audit> audits;
    Activity context;
    RecyclerView listRecycler;
    LinearLayout view;
    FragmentManager manager;
    TextView title;
    private String titleText;
    private List<String> auditeeIDs = new ArrayList<>();
    private List<Long> auditeeTypeIDs = new ArrayList<>();
    private List<Long> groupIDs = new ArrayList<>();
    /**
     * A null fromDate or toDate means that end of the range is open; initValues swaps in far-past
     * or far-future dates.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * Stays null when the settings name no template or no active template matches, and is then
     * passed to the query as null.
     */
    private Long qTemplateId;

    public WidgetEventListView(Activity context, FragmentManager manager, String widgetId) {
        super(context);
        this.context = context;
        this.manager = manager;
        getWidgetProperties(widgetId);
    }

    public WidgetEventListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidgetEventListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each setting is read in its own try block, so a missing or malformed key only skips that one
     * filter and leaves the rest filled. An empty id, an unknown widget or empty or unparsable
     * settings return early with every filter list still empty. Array settings are read as text
     * and then reparsed with JSONArray. Both the single GroupID and the GroupIDs array add to the
     * same groupIDs list.
     */
    private void getWidgetProperties(String widgetId) {
        if (Strings.isNullOrEmpty(widgetId)) {
            return;
        }
        CustomDashboardWidget widget = CustomDashboardWidgetHelper.getInstance().getCustomDashboardWidgetByWidgetId(widgetId);
        if (widget == null) {
            return;
        }
        titleText = widget.title;
        if (Strings.isNullOrEmpty(widget.settings)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(widget.settings);
        } catch (Exception e) {
            Timber.e("Could not Create JSON Object: \"" + e + "\"");
        }
        if (jsonObject == null) {
            return;
        }
        try {
            String objectResult = jsonObject.getString("AuditeeIDs");
            JSONArray jsonArray = new JSONArray(objectResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                auditeeIDs.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
        try {
            String objectResult = jsonObject.getString("AuditeeTypeIDs");
            JSONArray jsonArray = new JSONArray(objectResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                auditeeTypeIDs.add(jsonArray.getLong(i));
            }
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
        try {
            long lResult = jsonObject.getLong("GroupID");
            groupIDs.add(lResult);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
        try {
            String objectResult = jsonObject.getString("GroupIDs");
            JSONArray jsonArray = new JSONArray(objectResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                groupIDs.add(jsonArray.getLong(i));
            }
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
        try {
            String objectResult = jsonObject.getString("FromDate");
            fromDate = getDateFromString(objectResult);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
        try {
            String objectResult = jsonObject.getString("ToDate");
            toDate = getDateFromString(objectResult);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
        try {
            String objectResult = jsonObject.getString("UniqueQTemplateID");
            qTemplateId = getQTemplateId(objectResult);
        } catch (Exception e) {
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
    }

    /**
     * Extracts the millisecond count between "Date(" and the first ")". For example,
     * "/Date(1500000000000)/" yields new Date(1500000000000L). Text without "Date(" returns null.
     * A body that is not a plain number makes parseLong throw, and the caller's catch logs it and
     * leaves the field null.
     */
    private Date getDateFromString(String jsonObjectResults) {
        Date toReturn = null;
        if (Strings.isNullOrEmpty(jsonObjectResults) || (jsonObjectResults.equals(NULL_STRING))) {
            return toReturn;
        }
        String subFrom = "Date(";
        String subTo = ")";
        if (jsonObjectResults.contains(subFrom)) {
            String dateString = jsonObjectResults.substring(jsonObjectResults.indexOf(subFrom) + subFrom.length(), jsonObjectResults.indexOf(subTo));
            toReturn = new Date(Long.parseLong(dateString));
        }
        return toReturn;
    }

    /**
     * Turns the stored unique template key into the numeric id of the active template, or null if
     * there is no key or no match.
     */
    private Long getQTemplateId(String uniqueQTemplateID) {
        Long toReturn = null;
        if (Strings.isNullOrEmpty(uniqueQTemplateID) || (uniqueQTemplateID.equals(NULL_STRING))) {
            return toReturn;
        }
        QTemplate qTemplate = QTemplateHelper.getInstance().getActiveByUniqueTemplateId(uniqueQTemplateID);
        if (qTemplate != null) {
            toReturn = qTemplate.qTemplateId;
        }
        return toReturn;
    }

    /**
     * initValues runs first so that audits is filled before the adapter is built from it. The
     * layout is inflated with a null parent, so the caller must attach the returned view.
     */
    public View getView() {

        initValues();

        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_event_action, null);
        title = view.findViewById(R.id.widgetEventActionTitle);
        if (Strings.isNullOrEmpty(titleText)) {
            // Without a saved title, the card is headed with the EVENT widget type's name.
            titleText = DashboardWidgetTypes.EVENT.toString();
        }
        title.setText(titleText);

        listRecycler = view.findViewById(R.id.widgetEventAction_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        listRecycler.setLayoutManager(linearLayoutManager);
        adapter = new WidgetEventListAdapter(audits, this);
        listRecycler.setAdapter(adapter);
        listRecycler.addItemDecoration(new DividerItemDecoration(listRecycler.getContext(), DividerItemDecoration.VERTICAL));
        setListViewHeight(adapter);
        return view;

    }

    /**
     * Reuses the adapter made in getView, swapping in a fresh query result and then re-measuring
     * the height so that it tracks the new row count.
     */
    public void refreshList() {
        initValues();
        adapter.updateList(audits);
        adapter.notifyDataSetChanged();
        setListViewHeight(adapter);
    }

    /**
     * Measuring with UNSPECIFIED gives the height the list needs to show every row. That height is
     * capped at 800 pixels so long lists scroll inside the card. For example, rows needing 1200
     * pixels are limited to 800, while 300 pixels stays 300.
     */
    private void setListViewHeight(WidgetEventListAdapter listAdapter) {
        listRecycler.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = listRecycler.getMeasuredHeight();
        if (height > 800) {
            height = 800;
        }
        ViewGroup.LayoutParams layoutParams = listRecycler.getLayoutParams();
        layoutParams.height = height;
        listRecycler.setLayoutParams(layoutParams);
        listRecycler.requestLayout();
    }

    /**
     * Null date filters are widened to the far past and far future, so an unset bound puts no
     * limit on the query. itemList is rebuilt only when the query returns rows. On an empty result
     * it keeps its earlier contents.
     */
    private void initValues() {
        Calendar cal = DateTimeUtils.getFarPastCalendarInstance();
        Date farPast = cal.getTime();
        cal = DateTimeUtils.getFarFutureCalendarInstance();
        Date farFuture = cal.getTime();
        Date dateFrom = (fromDate != null) ? fromDate : farPast;
        Date dateTo = (toDate != null) ? toDate : farFuture;
        audits = AuditHelper.getInstance().getEventListForWidget(groupIDs, auditeeIDs, auditeeTypeIDs, qTemplateId, dateFrom, dateTo);
        if (audits.size() > 0) {
            itemList = new String[audits.size()];
            for (int i = 0; i < audits.size(); i++) {
                itemList[i] = audits.get(i).auditName;
            }
        }
    }

    @Override
    public void onEventClicked(int position) {
        // The position comes from the adapter, which holds the same audits list, so it indexes the
        // tapped audit directly.
        PerformAuditFragment.replaceWithFragment(manager, audits.get(position), R.id.container);
    }
}
