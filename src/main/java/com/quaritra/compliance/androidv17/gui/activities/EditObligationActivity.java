/*
 * Shows one obligation's details with its status buttons locked: status, company, linked licenses,
 * type, topics, risk, authority, reference, action count, and HTML description and detail.
 * onCreate sets the layout and takes the current company from the application. Each onStart
 * launches a fresh LoadDataInBackground, and onStop cancels it. That task works in three steps. On
 * the UI thread it binds a new ViewHolder, reads the intent and sets headers. Off that thread it
 * collects related rows into the activity's fields. Back on the UI thread it fills the views from
 * those fields, sets the title and hides the progress bar. Builder makes the intent that opens
 * this screen.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.LicenseAuthority;
import com.quaritra.compliance.androidv17.database.entities.LicenseObligation;
import com.quaritra.compliance.androidv17.database.entities.Licenses;
import com.quaritra.compliance.androidv17.database.entities.Obligation;
import com.quaritra.compliance.androidv17.database.entities.ObligationObligationTopic;
import com.quaritra.compliance.androidv17.database.entities.ObligationTopic;
import com.quaritra.compliance.androidv17.database.entities.ObligationType;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.LicenseAuthorityHelper;
import com.quaritra.compliance.androidv17.database.helpers.LicenseObligationHelper;
import com.quaritra.compliance.androidv17.database.helpers.LicensesHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationObligationTopicHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationTopicHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationTypeHelper;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.ComplianceStatus;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

public class EditObligationActivity
		extends FragmentActivity
{
    /**
     * Intent extra holding the id of the obligation to show. readExtras looks the obligation up by
     * this id, and without the extra the obligation stays null and no values are shown.
     */
    public static final String RESULT_OBLIGATION_ID           = "com.quaritra.compliance.androidv17.intent.extra.RESULT_OBLIGATION_ID";
    /**
     * Intent extra for the new-obligation flag. readExtras reads it into isNew, with false as the
     * default.
     */
    public static final String EXTRA_OBLIGATION_IS_NEW        = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_OBLIGATION_IS_NEW";
    /**
     * Set once in onCreate. initValues reads its name, and checkVisibility reads its two display
     * flags.
     */
    private             Company company;
    private ViewHolder       viewHolder;
    private Obligation       obligation;
    private ObligationType   obligationType;
    /**
     * licenseNames and topicNames are filled by getValues on the background thread and read by
     * initValues on the UI thread after the task posts back.
     */
    private List<String>     licenseNames  = new ArrayList<>();
    private List<String>     topicNames    = new ArrayList<>();
    /**
     * Replaced on each run by getValues. Only its size is shown.
     */
    private List<Action>     actionList    = new ArrayList<>();
    /**
     * Task started in onStart. onStop sets it to null after cancelling it.
     */
    private LoadDataInBackground loadDataInBackground;
    private boolean              isNew    = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_obligation);
        ButterKnife.bind(this);
        // Read before any task can start, because initValues and checkVisibility need it.
        company = CmoApplication.getInstance().getCompany();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // A new task is made each time, because an AsyncTask instance can execute only once. As a
        // result, data is reloaded whenever the screen becomes visible again.
        loadDataInBackground = new LoadDataInBackground();
        loadDataInBackground.execute();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // cancel(true) keeps onPostExecute from running for this task, so views are not filled
        // after the screen has stopped. The next onStart begins a new task.
        if (loadDataInBackground != null && !loadDataInBackground.isCancelled())
        {
            loadDataInBackground.cancel(true);
            loadDataInBackground = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Only the action-bar home item is handled, by closing the screen. Any other item returns
        // false, so it is reported as not consumed.
        boolean returnValue=false;
        switch (item.getItemId())
        {

            case android.R.id.home:
                finish();
                returnValue=true;
                break;
            default:
                break;

        }
        return returnValue;
    }

    /**
     * Called from onPreExecute after the ViewHolder is bound, so the labels show while the values
     * are still loading.
     */
    private void initHeaders()
    {
        viewHolder.companyHeader.setText(getString(R.string.company_title));
        viewHolder.nameHeader.setText(getString(R.string.obligation_name));
        viewHolder.typeHeader.setText(getString(R.string.typeColumnName));
        viewHolder.topicHeader.setText(getString(R.string.topic));
        viewHolder.riskHeader.setText(getString(R.string.risk));
        viewHolder.authorityHeader.setText(getString(R.string.authority));
        viewHolder.refHeader.setText(getString(R.string.ref));
        viewHolder.actionHeader.setText(getString(R.string.commonActions));
        viewHolder.attachHeader.setText(getString(R.string.attach));
        // Only the description header gets the mandatory-field symbol in front of its label.
        viewHolder.obligationDescriptionHeader.setText(getString(R.string.mandatorySymbol) + getString(R.string.commonDescription));
        viewHolder.obligationDetailHeader.setText(getString(R.string.obligation_details));

        setStatusButtonText();
    }


    private void setStatusButtonText()
    {

        viewHolder.statusPending.setText(getString(R.string.pending_review));
        viewHolder.statusComplaint.setText(getString( R.string.compliant));
        viewHolder.statusPartiallyComplaint.setText(getString(R.string.partially_compliant));
        viewHolder.statusNonComplaint.setText(getString(R.string.non_compliant));
    }

    /**
     * Runs in doInBackground, off the UI thread, so it touches no views and only fills fields.
     * readExtras must already have set obligation, and a null obligation leaves every collection
     * as it was. Each link row becomes the names of its matching rows, in link order. For example,
     * two license links each matching one license give two names.
     */
    private void getValues()
    {
        if (obligation==null)
        {
            return;
        }

        // The task runs on every onStart, so drop names collected by an earlier run
        licenseNames.clear();
        topicNames.clear();

        List<LicenseObligation> licenseObligationList = LicenseObligationHelper.getInstance().getListFromObligationId(obligation.obligationID);
        for (LicenseObligation licenseObligation : licenseObligationList)
        {
            List<Licenses> licensesList = LicensesHelper.getInstance().getListFromLicenseId(licenseObligation.licenseID);
            for (Licenses licenses : licensesList)
            {
                licenseNames.add(licenses.name);
            }
        }

        List<ObligationObligationTopic> obligationObligationTopicList = ObligationObligationTopicHelper.getInstance().getListFromObligationId(obligation.obligationID);
        for (ObligationObligationTopic obligationObligationTopic : obligationObligationTopicList)
        {
            List<ObligationTopic> obligationTopicList = ObligationTopicHelper.getInstance().getListFromObligationTopicId(obligationObligationTopic.obligationTopicID);
            for (ObligationTopic topic : obligationTopicList)
            {
                topicNames.add(topic.name);
            }
        }

        // Looked up only when a type id is present. Otherwise obligationType keeps its earlier
        // value, and initValues shows the not-selected text while it is null.
        if(!Strings.isNullOrEmpty(obligation.obligationTypeID))
        {
            obligationType = ObligationTypeHelper.getInstance().queryForId(obligation.obligationTypeID);
        }

        actionList = ActionHelper.getInstance().getActionWithObligationId(obligation.obligationID);


    }

    /**
     * Runs in onPostExecute on the UI thread after getValues. With no obligation it returns at
     * once, and every value keeps its layout text. The empty-list checks below also keep the
     * layout text when no licenses or topics were found.
     */
    private void initValues()
    {
        if (obligation==null)
        {
            return;
        }

        setStatus(obligation.obligationStatus);
        viewHolder.companyValue.setText(company.companyName);

        if (!licenseNames.isEmpty())
        {
            // License names go into nameValue, one per line.
            viewHolder.nameValue.setText(listToString(licenseNames));
        }

        if (!topicNames.isEmpty())
        {
            viewHolder.topicValue.setText(listToString(topicNames));
        }

        showRiskScore();
        showAuthorityName();

        viewHolder.refValue.setText(obligation.ref);

        // Description and detail are stored as HTML and rendered through Html.fromHtml. A null or
        // empty value leaves the field unchanged.
        if (!Strings.isNullOrEmpty(obligation.description))
        {
            Spanned htmlText = Html.fromHtml(obligation.description);
            viewHolder.obligationDescriptionValue.setText((htmlText));
        }

        if (!Strings.isNullOrEmpty(obligation.detail))
        {
            Spanned htmlText = Html.fromHtml(obligation.detail);
            viewHolder.obligationDetailValue.setText((htmlText));
        }

        if (obligationType!=null)
        {
            viewHolder.typeValue.setText(obligationType.typeName);
        }
        else
        {
            viewHolder.typeValue.setText(getString(R.string.not_selected));
        }

        viewHolder.actionValue.setText(getCountString(actionList.size()));
        // These steps follow the value setting: scrolling for the two long text fields, then row
        // visibility from the company flags, then locking the status buttons.
        makeEditTextScrollable();
        checkVisibility();
        makeNonEditable();
    }

    /**
     * Gives both text fields their own scrolling. The touch listener stops a parent from taking
     * the drag away.
     */
    private void makeEditTextScrollable()
    {
        viewHolder.obligationDescriptionValue.setOnTouchListener(new EditTextTouchListener());
        viewHolder.obligationDescriptionValue.setMovementMethod(new ScrollingMovementMethod());

        viewHolder.obligationDetailValue.setOnTouchListener(new EditTextTouchListener());
        viewHolder.obligationDetailValue.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * The buttons are disabled rather than hidden, so the checked status stays visible but cannot
     * be changed.
     */
    private void makeNonEditable()
    {
        viewHolder.statusPending.setEnabled(false);
        viewHolder.statusComplaint.setEnabled(false);
        viewHolder.statusPartiallyComplaint.setEnabled(false);
        viewHolder.statusNonComplaint.setEnabled(false);
    }

    /**
     * Starts from the not-selected text. That text is replaced only when the authority id is set,
     * the lookup returns a row, and that row has a non-empty name.
     */
    private void showAuthorityName()
    {
        viewHolder.authorityValue.setText(getString(R.string.not_selected));
        if (obligation.licenseAuthorityID!=null)
        {
            LicenseAuthority licenseAuthority = LicenseAuthorityHelper.getInstance().getListFromId(obligation.licenseAuthorityID);
            if (licenseAuthority!=null && !Strings.isNullOrEmpty(licenseAuthority.authorityName))
            {
                viewHolder.authorityValue.setText(licenseAuthority.authorityName);
            }
        }
    }

    /**
     * The risk and authority rows follow the company's flags. GONE removes a hidden row from the
     * layout, although showRiskScore may already have filled riskValue.
     */
    private void checkVisibility()
    {
        if (company.showObligationRisk)
        {
            viewHolder.riskRow.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.riskRow.setVisibility(View.GONE);
        }

        if (company.isShowObligationAuthority)
        {
            viewHolder.authorityRow.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.authorityRow.setVisibility(View.GONE);
        }
    }

    /**
     * Counts above one use the multiple form, while zero and one both use the single form. The
     * count is the format argument: 3 actions give documentCounterMultiple formatted with 3, and 0
     * gives documentCounterSingle with 0.
     */
    private String getCountString(int counter)
    {
        String counterString;
        if (counter > 1)
        {
            counterString = getString(R.string.documentCounterMultiple, counter);
        }
        else
        {
            counterString = getString(R.string.documentCounterSingle, counter);
        }
        return counterString;
    }


    /**
     * Puts a newline between items and none at either end. ["A","B","C"] gives "A\nB\nC", a single
     * item gives itself, and an empty list gives "".
     */
    private String listToString(List<String> listOfString)
    {
        StringBuilder builder = new StringBuilder();
        int counter = 0;
        for (String string : listOfString)
        {
            counter++;
            if (counter == 1)
            {
                builder.append(string);
            }
            else
            {
                builder.append("\n");
                builder.append(string);
            }
        }
        return builder.toString();
    }

    /**
     * Checks the button for the matching stored status code. A code matching none of the four
     * statuses checks pending, so exactly one branch always checks a button.
     */
    private void setStatus(int code)
    {
        if (code == ComplianceStatus.PENDING_REVIEW.getStatusCode())
        {
            viewHolder.statusPending.setChecked(true);
        }
        else if (code == ComplianceStatus.COMPLIANT.getStatusCode())
        {
            viewHolder.statusComplaint.setChecked(true);
        }
        else if (code == ComplianceStatus.PARTIALLY_COMPLIANT.getStatusCode())
        {
            viewHolder.statusPartiallyComplaint.setChecked(true);
        }
        else if (code == ComplianceStatus.NON_COMPLIANT.getStatusCode())
        {
            viewHolder.statusNonComplaint.setChecked(true);
        }
        else
        {
            viewHolder.statusPending.setChecked(true);
        }
    }

    /**
     * A -1 in either code means no risk is set, and riskValue then keeps its layout text.
     * Otherwise the matrix cell gives the text "<level name> (<score>)". For example, level "High"
     * with score 12 gives "High (12)", and all 9 characters get the level's text and background
     * colours.
     */
    private void showRiskScore()
    {
        if (obligation.consequenceCode != -1 && obligation.likelihoodCode != -1)
        {
            RiskMatrix.CellInfo cellInfo = RiskMatrix.getInstance().getCellForCodes(obligation.consequenceCode, obligation.likelihoodCode, false);
            String riskScoreDisplay = cellInfo.riskLevel.riskLevelName + " (" + cellInfo.riskScore.score + ")";
            Spannable spannable = new SpannableString(riskScoreDisplay);
            spannable.setSpan(new ForegroundColorSpan(cellInfo.riskLevel.riskLevelTextColor), 0, riskScoreDisplay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new BackgroundColorSpan(cellInfo.riskLevel.riskLevelColor), 0, riskScoreDisplay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.riskValue.setText(spannable);
        }
    }

    /**
     * Runs from onPreExecute, so the obligation query happens on the UI thread, before getValues
     * needs the result. Without the id extra, obligation keeps its earlier value.
     */
    private void readExtras()
    {
        Intent intent = getIntent();
        if (intent.hasExtra(EditObligationActivity.RESULT_OBLIGATION_ID))
        {
            String obligationId = intent.getStringExtra(EditObligationActivity.RESULT_OBLIGATION_ID);
            this.obligation = ObligationHelper.getInstance().queryForId(obligationId);
        }
        this.isNew = getIntent().getBooleanExtra(EXTRA_OBLIGATION_IS_NEW,false);

    }


    //=================================================  classes ================================================================

    private class LoadDataInBackground extends AsyncTask<Void,Void,Void>
    {


        /**
         * Runs once per onStart. onPreExecute and onPostExecute run on the UI thread, and
         * doInBackground runs on a worker thread. The activity's fields pass data between the
         * steps.
         */
        @Override
        protected void onPreExecute()
        {
            // A new holder is bound on each run from the activity's current content view. The
            // binding must come before progressBar and the headers are used.
            viewHolder = new ViewHolder();
            ButterKnife.bind(viewHolder, EditObligationActivity.this);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            readExtras();
            initHeaders();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Only database reads happen here. All view work stays in the steps before and after.
            getValues();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            initValues();
            Activities.showHome(EditObligationActivity.this);
            // The title is the obligation label plus a space and uniqueID, or just the label when
            // no obligation was loaded.
            StringBuilder title=new StringBuilder(getString(R.string.commonObligation));
            if (obligation!=null)
            {
                title.append(" ");
                title.append(obligation.uniqueID);
            }
            setTitle(title);
            viewHolder.progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Holds the layout's widgets, filled by ButterKnife from the ids in the annotations. The
     * ViewHolder binding class repeats these ids, so the two must change together.
     */
    public class ViewHolder
    {
        @BindView(R.id.editObligationRoot)
        public LinearLayout root;
        @BindView(R.id.obligationStatus)
        public RadioGroup obligationStatusGroup;
        @BindView(R.id.statusPending)
        public RadioButton statusPending;
        @BindView(R.id.statusComplaint)
        public RadioButton statusComplaint;
        @BindView(R.id.statusPartiallyComplaint)
        public RadioButton statusPartiallyComplaint;
        @BindView(R.id.statusNonComplaint)
        public RadioButton statusNonComplaint;
        @BindView(R.id.companyRow)
        public LinearLayout companyRow;
        @BindView(R.id.companyHeader)
        public TextView companyHeader;
        @BindView(R.id.companyValue)
        public TextView companyValue;
        @BindView(R.id.nameRow)
        public LinearLayout nameRow;
        @BindView(R.id.obligationNameHeader)
        public TextView nameHeader;
        @BindView(R.id.obligationNameValue)
        public TextView nameValue;
        @BindView(R.id.typeRow)
        public LinearLayout typeRow;
        @BindView(R.id.typeHeader)
        public TextView typeHeader;
        @BindView(R.id.typeValue)
        public TextView typeValue;
        @BindView(R.id.topicRow)
        public LinearLayout topicRow;
        @BindView(R.id.topicHeader)
        public TextView topicHeader;
        @BindView(R.id.topicValue)
        public TextView topicValue;
        @BindView(R.id.riskRow)
        public LinearLayout riskRow;
        @BindView(R.id.riskHeader)
        public TextView riskHeader;
        @BindView(R.id.riskValue)
        public TextView riskValue;
        @BindView(R.id.authorityRow)
        public LinearLayout authorityRow;
        @BindView(R.id.authorityHeader)
        public TextView authorityHeader;
        @BindView(R.id.authorityValue)
        public TextView authorityValue;
        @BindView(R.id.refRow)
        public LinearLayout refRow;
        @BindView(R.id.refHeader)
        public TextView refHeader;
        @BindView(R.id.refValue)
        public TextView refValue;
        @BindView(R.id.actionRow)
        public LinearLayout actionRow;
        @BindView(R.id.actionHeader)
        public TextView actionHeader;
        @BindView(R.id.actionValue)
        public TextView actionValue;
        @BindView(R.id.attachRow)
        public LinearLayout attachRow;
        @BindView(R.id.attachHeader)
        public TextView attachHeader;
        @BindView(R.id.attachValue)
        public TextView attachValue;
        @BindView(R.id.obligationDescriptionRow)
        public LinearLayout obligationDescriptionRow;
        @BindView(R.id.obligationDescriptionHeader)
        public TextView obligationDescriptionHeader;
        @BindView(R.id.obligationDescriptionValue)
        public TextView obligationDescriptionValue;
        @BindView(R.id.obligationDetailRow)
        public LinearLayout obligationDetailRow;
        @BindView(R.id.obligationDetailHeader)
        public TextView obligationDetailHeader;
        @BindView(R.id.obligationDetailValue)
        public TextView obligationDetailValue;
        @BindView(R.id.obligationProgressBar)
        public ProgressBar progressBar;

    }

    //----------------- Classes -----------------------
    public class EditTextTouchListener
            implements View.OnTouchListener
    {
        /**
         * Used only on the description and detail fields. While a finger is down, the parent is
         * asked not to intercept touches, so drags scroll the text rather than the surrounding
         * container. ACTION_UP lifts the request. Views with other ids are ignored.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            if (view.getId() == R.id.obligationDescriptionValue || view.getId() == R.id.obligationDetailValue)
            {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the view's own
            // ScrollingMovementMethod still does the scrolling.
            return false;
        }
    }

    //----------------- Builders -----------------------

    public static class Builder
    {
        /**
         * Collects the launch options for this screen. With no id set, buildIntent adds no id
         * extra, and the screen opens with no obligation values.
         */
        private String              obligationID;
        /**
         * Boxed so callers can pass null. A null skips the extra, and readExtras then falls back
         * to false.
         */
        private Boolean   isNew=false;

        /**
         * Each extra is added only when it has a value: the id must be non-empty and isNew
         * non-null. The defaults therefore give an intent carrying only isNew=false.
         */
        public Intent buildIntent(Context context)
        {
            Intent result = new Intent(context, EditObligationActivity.class);
            if (!Strings.isNullOrEmpty(obligationID))
            {
                result.putExtra(RESULT_OBLIGATION_ID, obligationID);
            }
            if (isNew!=null)
            {
                result.putExtra(EXTRA_OBLIGATION_IS_NEW,isNew);
            }
            return result;
        }

        public Builder setObligationId(String obligationID)
        {
            this.obligationID = obligationID;
            return this;
        }
        public Builder setNew(Boolean isNew)
        {
            this.isNew = isNew;
            return this;
        }
    }
}
