/*
 * Builds a dashboard widget that lists self-assessment templates and opens a new audit for the
 * template tapped. The activity constructor reads the widget title and the configured template ids
 * from its stored settings. getView() fills in a default template query when none were configured,
 * filters and sorts the list, and binds it. onFormClicked maps the tapped position back to the
 * same list.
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

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.CustomDashboardWidgetHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.gui.adapters.WidgetEventFormListAdapter;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.utils.DashboardWidgetTypes;
import com.quaritra.compliance.androidv17.utils.NameComparator;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class NewEventFormListView extends RecyclerView implements
        WidgetEventFormListAdapter.FormClicked {

    private Activity context;
    private String titleText;
    private RecyclerView listRecycler;
    private FragmentManager manager;
    /**
     * Only set by the Activity constructor; the AttributeSet constructors leave it null.
     */
    private List<QTemplate> qTemplates;

    public NewEventFormListView(Activity activity, FragmentManager manager, String widgetId){
        super(activity);
        this.context = activity;
        this.manager = manager;
        getWidgetProperties(widgetId);
    }

    /**
     * qTemplates is created before any early return, so getView never sees it null after this
     * constructor. A parse failure or missing settings leaves it empty, which triggers the default
     * query in initValues.
     */
    private void getWidgetProperties(String id) {
        qTemplates = new ArrayList<>();
        if (Strings.isNullOrEmpty(id)){
            return;
        }

        CustomDashboardWidget customDashboardWidget =
                CustomDashboardWidgetHelper.getInstance().getCustomDashboardWidgetByWidgetId(id);
        if (customDashboardWidget == null){
            return;
        }

        this.titleText = customDashboardWidget.title;

        if (Strings.isNullOrEmpty(customDashboardWidget.settings)){
            return;
        }

        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(customDashboardWidget.settings);
        } catch (Exception e) {
            Timber.e("Could not Create JSON Object: \"" + e + "\"");
        }

        if(jsonObject == null){
            return;
        }

        try{
            // The value is parsed as a JSON array of template ids; for example ["a","b"] queries
            // those two templates.
            String selectedIds = jsonObject.getString("UniqueTemplateIDs");

            if(Strings.isNullOrEmpty(selectedIds)){
                return;
            }
            ArrayList<String> templateIds = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(selectedIds);

            for(int i = 0; i < jsonArray.length(); i++){
                templateIds.add(jsonArray.getString(i));
            }

            if(!templateIds.isEmpty()){
                List<QTemplate> temp = QTemplateHelper.getInstance().queryByUniqueTemplateIDs(templateIds);
                qTemplates.addAll(temp);
            }
        } catch (Exception e){
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }
    }

    public NewEventFormListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewEventFormListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getView() {
        initValues();
        LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_new_event_finding_action, null);
        TextView title = view.findViewById(R.id.widgetNewEventFindingActionTitle);
        // Only a null title gets the default; an empty stored title is shown as it is.
        if(titleText == null)
            titleText = DashboardWidgetTypes.NEW_EVENT.toString();
        title.setText(titleText);
        listRecycler = view.findViewById(R.id.widgetNewEventFindingActionList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        listRecycler.setLayoutManager(mLayoutManager);
        WidgetEventFormListAdapter adapter = new WidgetEventFormListAdapter(qTemplates,this);
        listRecycler.setAdapter(adapter);
        listRecycler.addItemDecoration(new DividerItemDecoration(listRecycler.getContext(), DividerItemDecoration.VERTICAL));
        setRecyclerViewHeight();
        return view;
    }

    // Sizes the list to its content, capped at 800 px
    private void setRecyclerViewHeight() {
        listRecycler.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int desiredHeight = listRecycler.getMeasuredHeight();
        ViewGroup.LayoutParams params = listRecycler.getLayoutParams();
        params.height = desiredHeight > 800 ? 800 : desiredHeight;
        listRecycler.setLayoutParams(params);
        listRecycler.requestLayout();
    }

    /**
     * retainAll compares with equals, so configured templates that are not self-assessment
     * templates are dropped. Sorting after filtering fixes the row order that the adapter and
     * onFormClicked both use.
     */
    private void initValues() {
        QTemplateHelper qTemplateHelper = QTemplateHelper.getInstance();
        if(qTemplates.isEmpty())
            qTemplates = qTemplateHelper.getQTemplates(-1L, -2L, "238976ce-684e-486d-afe8-2075d6ee9366", CmoApplication.getInstance().getLoggedInUser().userId, true);

        List<QTemplate> selfAssessmentTemplates = qTemplateHelper.getQTemplateBySelfAssessments();
        qTemplates.retainAll(selfAssessmentTemplates);
        Collections.sort(qTemplates, new NameComparator());
    }


    @Override
    public void onFormClicked(int position) {
        // The position indexes the same sorted list the adapter was given, so the row and the
        // template match.
        AuditsFragment.replaceWithFragment(manager, R.id.container, true, qTemplates.get(position).qTemplateId);
    }
}
