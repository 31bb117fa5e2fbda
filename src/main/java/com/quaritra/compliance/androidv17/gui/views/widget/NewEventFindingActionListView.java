/*
 * Builds a dashboard widget that lists shortcuts for starting a new event, action or finding, and
 * opens the matching creation screen when a row is tapped. The activity constructor loads the
 * widget's stored title and JSON settings into a list of configured template entries. getView()
 * then works out which of the three modules the user may reach, builds the rows from that, filters
 * the configured entries against it, and sets up the RecyclerView. Row taps come back through
 * onWorkflowItemClicked, which either follows the configured entry at that position or matches the
 * default label.
 */
package com.quaritra.compliance.androidv17.gui.views.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.quaritra.compliance.androidv17.database.entities.CustomDashboardWidget;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.CustomDashboardWidgetHelper;
import com.quaritra.compliance.androidv17.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.adapters.WidgetNewWorkFlowListAdapter;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.utils.DashboardWidgetTypes;
import com.quaritra.compliance.androidv17.structures.ClassCategorySeverities;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

public class NewEventFindingActionListView extends RecyclerView implements
        WidgetNewWorkFlowListAdapter.WorkflowItemClicked{
    /**
     * The fields below are only set by the Activity constructor; the two AttributeSet constructors
     * leave context and manager null.
     */
    Activity context;
    FragmentManager manager;
    LinearLayout view;
    TextView title;
    private String titleText;
    private String customTitle;
    List<String> itemList = new ArrayList<>();
    Integer[] imgid=null;
    WidgetNewWorkFlowListAdapter adapter;
    RecyclerView listRecycler;
    private Gson gson;
    /**
     * Values of the "Type" key in each configured entry: 0 for event, 1 for action, 2 for finding.
     */
    private int eventType = 0;
    private int actionType = 1;
    private int findingType = 2;
    private List<TemplateCollections> templateCollectionsList = new ArrayList<>();
    /**
     * Holds the configured entries that passed the filter in createCustomList, index-aligned with
     * itemList so a row position picks its entry.
     */
    private List<TemplateCollections> finalTemplateList = new ArrayList<>();

    /**
     * Set by initValues and read by createCustomList, so initValues must run first.
     */
    private boolean isEventEnabled = false;
    private boolean isActionEnabled = false;
    private boolean isFindingEnabled = false;

    public NewEventFindingActionListView(Activity activity, FragmentManager manager, String widgetId) {
        super(activity);
        this.context =  activity;
        this.manager = manager;
        getWidgetProperties(widgetId);
    }

    public NewEventFindingActionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewEventFindingActionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each early return leaves templateCollectionsList empty, so the widget falls back to the
     * default rows. The custom title is kept even when the settings are missing. A JSON or Gson
     * failure is only logged.
     */
    private void getWidgetProperties(String id) {
        if (Strings.isNullOrEmpty(id))
            return;

        CustomDashboardWidget customDashboardWidget =
                CustomDashboardWidgetHelper.getInstance().getCustomDashboardWidgetByWidgetId(id);
        if (customDashboardWidget == null)
            return;
        this.customTitle = customDashboardWidget.title;

        if (Strings.isNullOrEmpty(customDashboardWidget.settings))
            return;

        JSONObject jsonObject = null;
        try{
            jsonObject = new JSONObject(customDashboardWidget.settings);
        } catch (Exception e) {
            Timber.e("Could not Create JSON Object: \"" + e + "\"");
        }

        if(jsonObject == null)
            return;

        try{
            // The "TemplateCollections" value is read as text and handed to Gson as a JSON list of
            // TemplateCollections.
            String customWorkflowItems = jsonObject.getString("TemplateCollections");

            if(Strings.isNullOrEmpty(customWorkflowItems))
                return;

            Type typeOfT = new TypeToken<List<TemplateCollections>>(){}.getType();
            templateCollectionsList = new Gson().fromJson(customWorkflowItems, typeOfT);

        } catch (Exception e){
            Timber.e("Could not parse from JSON: \"" + e + "\"");
        }

    }

    /**
     * Rows are added in the order event, action, finding, and only for modules the user can reach.
     * The event row also needs the event tab plus the auditor right, or self-assessments on the
     * device.
     */
    private void initValues() {
        StringBuilder widgetTitle =  new StringBuilder();
        ModuleAccessibility accessibility = ModuleAccessibilityHelper.getInstance().get();

        if ((accessibility.isShowEventTab && CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowToBeAuditor"))
                || CmoApplication.getInstance().getLoggedInUser().selfAssessmentsOnPda) {
            itemList.add(CustomNames.AUDIT.toString());
            widgetTitle.append(CustomNames.AUDIT.toString());
            isEventEnabled = true;
        }

        if (accessibility.isShowActionsTab){
            itemList.add(CustomNames.ACTION.toString());
            isActionEnabled = true;
        }

        if(accessibility.isShowRiskTab){
            itemList.add(CustomNames.FINDING.toString());
            if(!Strings.isNullOrEmpty(widgetTitle.toString()))
                widgetTitle.append("/");
            widgetTitle.append(CustomNames.FINDING.toString());
            isFindingEnabled = true;
        }

        imgid = new Integer[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            imgid[i] = R.drawable.icons_play;
        }

        if (accessibility.isShowActionsTab){
            if(!Strings.isNullOrEmpty(widgetTitle.toString()))
                widgetTitle.append("/");
            widgetTitle.append(CustomNames.ACTION.toString());
        }



        titleText = DashboardWidgetTypes.NEW_EVENT_FINDING_ACTION.toString();
    }

    /**
     * gson is created here and used later by openNewEvent, so taps only work after this has run.
     * initValues only appends to itemList, so calling this again repeats the default rows unless a
     * custom list replaces them.
     */
    public View getView() {
        gson = new GsonBuilder().create();
        initValues();
        view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_new_event_finding_action, null);
        title = view.findViewById(R.id.widgetNewEventFindingActionTitle);

        // createCustomList replaces itemList, so the adapter built below shows the configured
        // template names instead of the module labels.
        if (!templateCollectionsList.isEmpty())
            createCustomList();

        // A stored widget title overrides the default title set in initValues.
        if (!Strings.isNullOrEmpty(customTitle))
            titleText = customTitle;

        title.setText(titleText);
        listRecycler = view.findViewById(R.id.widgetNewEventFindingActionList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        listRecycler.setLayoutManager(mLayoutManager);
        adapter = new WidgetNewWorkFlowListAdapter(itemList, this);
        listRecycler.setAdapter(adapter);
        listRecycler.addItemDecoration(new DividerItemDecoration(listRecycler.getContext(), DividerItemDecoration.VERTICAL));
        setRecyclerViewHeight();
        return view;
    }

    /**
     * An entry is kept only when its module is enabled, and an event entry also needs an active
     * template. For example, with actions disabled, entries of types [1, 0, 2] give two rows: the
     * event entry and the finding entry. If nothing passes, itemList ends up empty and the widget
     * shows no rows.
     */
    private void createCustomList(){
        itemList = new ArrayList<>();
        imgid = null;

        for (TemplateCollections templateCol : templateCollectionsList){
            if ((templateCol.typeID == actionType && isActionEnabled)
                    || (templateCol.typeID == eventType && checkForQtemplate(templateCol.uniqueTemplateID) && isEventEnabled)
                    || (templateCol.typeID == findingType && isFindingEnabled)){
                itemList.add(templateCol.templateName);
                finalTemplateList.add(templateCol);
            }
        }

        imgid = new Integer[itemList.size()];
        for (int i = 0; i < itemList.size(); i++) {
            imgid[i] = R.drawable.icons_play;
        }
    }



    @Override
    public void onWorkflowItemClicked(int position) {
        // A non-empty finalTemplateList means the rows are configured entries, so the position
        // indexes that list. Otherwise the row label is compared with the module names.
        if (!finalTemplateList.isEmpty()){
            callCustomWorkFlowItems(position);
        } else{
            if (itemList.get(position).equals(CustomNames.AUDIT.toString())) {
                AuditsFragment.replaceWithFragment(manager, R.id.container, true, -1L);
            } else if (itemList.get(position).equals(CustomNames.ACTION.toString())) {
                if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateAction")) {
                    ActionsFragment.replaceWithFragment(manager, R.id.container, true);
                } else {
                    Toast.makeText(context, context.getString(R.string.cannotCreateAction, CustomNames.ACTION), Toast.LENGTH_SHORT).show();
                }
            } else if (itemList.get(position).equals(CustomNames.FINDING.toString())) {
                if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateFinding")) {
                    FindingsFragment.replaceWithFragment(manager, R.id.container, true);
                } else {
                    Toast.makeText(context, context.getString(R.string.cannotCreateFinding, CustomNames.FINDING), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * An entry with no template id passes, so an event row is then shown without a specific
     * template.
     */
    private boolean checkForQtemplate(String uniqueTemplateId) {
        if(uniqueTemplateId == null)
            return true;

        QTemplate template = QTemplateHelper.getInstance().getActiveByUniqueTemplateId(uniqueTemplateId);
        return template != null;
    }

    /**
     * A type other than 0, 1 or 2 does nothing on tap.
     */
    private void callCustomWorkFlowItems(int position){
        int type = finalTemplateList.get(position).typeID;

        if (type == actionType){
            openNewAction(finalTemplateList.get(position).actionCategoryID);
        } else if (type == eventType){
            openNewEvent(finalTemplateList.get(position));
        } else if(type == findingType){
            openNewFinding(finalTemplateList.get(position).findingCategoryID);
        }
    }

    /**
     * With a category id, the action screen opens pre-set to that category. Without one, it opens
     * the same way as the default Action row.
     */
    private void openNewAction(Long actionCategoryID){
        if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateAction")) {
            if (actionCategoryID != null)
                ActionsFragment.replaceWithFragment(manager, R.id.container, null, actionCategoryID);
            else
                ActionsFragment.replaceWithFragment(manager, R.id.container, true);
        } else {
            Toast.makeText(context, context.getString(R.string.cannotCreateAction, CustomNames.ACTION), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each bundle key is added only when the entry has that value, so the audit screen gets only
     * what was configured. A template id that no longer matches an active template adds no
     * "QTemplateID".
     */
    private void openNewEvent(TemplateCollections templateCollections){
        if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateEvent")) {
            Bundle bundle = new Bundle();
            if(templateCollections.groupID != null)
                bundle.putLong("GroupID", templateCollections.groupID);

            if(templateCollections.auditeeTypeID != null)
                bundle.putLong("AuditeeTypeID",templateCollections.auditeeTypeID);

            if(templateCollections.auditeeID != null)
                bundle.putString("AuditeeID", templateCollections.auditeeID);

            if(templateCollections.uniqueTemplateID != null){
                QTemplate qTemplate = QTemplateHelper.getInstance().getActiveByUniqueTemplateId(templateCollections.uniqueTemplateID);
                if (qTemplate != null)
                    bundle.putLong("QTemplateID",qTemplate.qTemplateId);
            }

            // Operation type 2 asks the audit screen to create the event straight away.
            if(templateCollections.createEventOperationType == 2)
                bundle.putBoolean("AutoCreateEvent",true);

            if(templateCollections.categorySeveritiesClass != null && templateCollections.categorySeveritiesClass.length > 0){
                // The severities go across as a JSON string under the key
                // ClassCategorySeverities.CATEGORY_SEVERITIES.
                String categorySeverities = gson.toJson(templateCollections.categorySeveritiesClass);
                bundle.putString(ClassCategorySeverities.CATEGORY_SEVERITIES,categorySeverities);
            }

            AuditsFragment.replaceWithFragment(manager, R.id.container, bundle);
        } else {
            // The denial message reuses the cannot-create-action text, filled with the event
            // module name.
            Toast.makeText(context, context.getString(R.string.cannotCreateAction, CustomNames.AUDIT), Toast.LENGTH_SHORT).show();
        }
    }

    private void openNewFinding(Long findingCategoryID){
        if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateFinding")) {
            if (findingCategoryID != null) {
                FindingsFragment.replaceWithFragment(manager, R.id.container, findingCategoryID);
            } else {
                FindingsFragment.replaceWithFragment(manager, R.id.container, true);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.cannotCreateFinding, CustomNames.FINDING), Toast.LENGTH_LONG).show();
        }
    }

    private class TemplateCollections{
        @SerializedName("ActionCategoryID")
        private Long actionCategoryID;
        @SerializedName("TemplateName")
        private String templateName;
        @SerializedName("Type")
        private int typeID;
        @SerializedName("FindingCategoryID")
        private Long findingCategoryID;
        @SerializedName("UniqueTemplateID")
        private String uniqueTemplateID;
        @SerializedName("GroupID")
        private Long groupID;
        @SerializedName("AuditeeTypeID")
        private Long auditeeTypeID;
        @SerializedName("AuditeeID")
        private String auditeeID;
        @SerializedName("StartDateDisabled")
        private boolean isStartDateDisabled;
        @SerializedName("CreateEventOperationType")
        private int createEventOperationType;
        @SerializedName("ClassCategorySeverities")
        private ClassCategorySeverities[] categorySeveritiesClass;
    }

    // Sizes the list to its content, capped at 800 px
    private void setRecyclerViewHeight() {
        // Measuring with UNSPECIFIED lets the list report its full content height. A measured 1200
        // px becomes 800, while 300 px stays 300. The layout params come from the list's parent in
        // the inflated widget layout.
        listRecycler.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int desiredHeight = listRecycler.getMeasuredHeight();
        ViewGroup.LayoutParams params = listRecycler.getLayoutParams();
        params.height = desiredHeight > 800 ? 800 : desiredHeight;
        listRecycler.setLayoutParams(params);
        listRecycler.requestLayout();
    }
}
