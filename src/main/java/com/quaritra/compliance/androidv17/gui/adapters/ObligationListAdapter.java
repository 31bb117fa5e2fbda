/*
 * Feeds a RecyclerView of obligations built from the local database, with text search and job
 * title and topic filtering. createObligationObject loads every obligation sorted by ref and joins
 * in license and topic names. Each resulting ObligationObject goes into originalList, the
 * displayed obligationObjects list and an id map. update is the entry point: with neither query
 * nor filters it rebuilds everything from the helpers. Otherwise it fills filterList by
 * description search, or with all of originalList for a null query, then narrows it with the
 * filters and copies it into the displayed list. update calls no notify method itself, and a
 * tapped row is passed to the ObligationClicked callback.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.JobTitle;
import com.quaritra.compliance.androidv17.database.entities.LicenseObligation;
import com.quaritra.compliance.androidv17.database.entities.Licenses;
import com.quaritra.compliance.androidv17.database.entities.Obligation;
import com.quaritra.compliance.androidv17.database.entities.ObligationJobTitle;
import com.quaritra.compliance.androidv17.database.entities.ObligationObligationTopic;
import com.quaritra.compliance.androidv17.database.entities.ObligationTopic;
import com.quaritra.compliance.androidv17.database.helpers.LicenseObligationHelper;
import com.quaritra.compliance.androidv17.database.helpers.LicensesHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationJobTitleHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationObligationTopicHelper;
import com.quaritra.compliance.androidv17.database.helpers.ObligationTopicHelper;
import com.quaritra.compliance.androidv17.gui.fragments.ObligationFragment;
import com.quaritra.compliance.androidv17.gui.utils.ComplianceStatus;
import com.quaritra.compliance.androidv17.structures.ObligationObject;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ObligationListAdapter extends RecyclerView.Adapter<ObligationListAdapter.ObligationViewHolder> {

    // Id of the "all" entry in the job title and topic filters
    private static final String DEFAULT_FILTER_VALUE = "7743cf90-dd11-4be9-b915-41cc047bc062";

    /**
     * Rows currently shown; getItemCount, binding and clicks all index into this list, so its
     * contents must change together with the notify calls made by whoever calls update.
     */
    private List<ObligationObject> obligationObjects = new ArrayList<>();
    /**
     * Every obligation in ref order as last loaded; it is only replaced by createObligationObject
     * and never narrowed, so search and the "all" filter case start from it.
     */
    private List<ObligationObject> originalList = new ArrayList<>();
    /**
     * Working result of a search, narrowed in place by filterObligationList before being copied
     * into obligationObjects.
     */
    private List<ObligationObject> filterList = new ArrayList<>();
    /**
     * Maps obligationID to the same ObligationObject instance held in originalList, so helper
     * query results can be turned back into list entries that retainAll will match.
     */
    private Map<String, ObligationObject> mappedListForFilter = new HashMap<>();

    private ObligationClicked obligationClicked;
    protected Context context;

    /**
     * The fragment is stored as the click listener, so it has to implement ObligationClicked; no
     * rows exist until update is first called.
     */
    public ObligationListAdapter(Context context, ObligationFragment callback) {

        this.context = context;
        this.obligationClicked = callback;
    }

    /**
     * Replaces the displayed list, the full list and the id map with fresh collections; filterList
     * is left as it was and is refilled by the next search.
     */
    private void createObligationObject() {

        obligationObjects = new ArrayList<>();
        originalList = new ArrayList<>();
        mappedListForFilter = new HashMap<>();

        List<Obligation> obligations = ObligationHelper.getInstance().queryForAll();

        // String.compareTo is case-sensitive, so "B" sorts before "a"; a null ref met during
        // comparison is overwritten with "" on the entity itself, so such obligations sort first.
        Collections.sort(obligations, new Comparator<Obligation>() {
            @Override
            public int compare(Obligation obligation1, Obligation obligation2) {

                if (obligation1.ref == null) {
                    obligation1.ref = "";
                }
                if (obligation2.ref == null) {
                    obligation2.ref = "";
                }

                return obligation1.ref.compareTo(obligation2.ref);
            }
        });

        for (Obligation obligation : obligations) {

            ObligationObject object = new ObligationObject();
            object.obligationID = obligation.obligationID;
            object.consequenceCode = obligation.consequenceCode;
            object.likelihoodCode = obligation.likelihoodCode;
            object.description = obligation.description;
            object.status = obligation.obligationStatus;
            object.ref = obligation.ref;
            // Each obligation costs separate link and name lookups for its licenses and its
            // topics, so this loop makes several helper calls per obligation.
            object.name = getLicenseNames(obligation.obligationID);
            object.topics = getTopicNames(obligation.obligationID);
            obligationObjects.add(object);
            originalList.add(object);

            mappedListForFilter.put(obligation.obligationID, object);
        }
    }

    /**
     * A non-null query, even an empty one, makes searchObligation fill filterList; a null query
     * copies all of originalList into it. Filters then narrow it, or without filters it is shown
     * as is. Example: query "fire" with null filters shows every obligation whose description
     * contains "fire" in any case, in ref order.
     */
    public void update(String query, Bundle filters) {

        if (query != null || filters != null) {

            if (query != null){

                searchObligation(query);
            }else {

                filterList.clear();
                filterList.addAll(originalList);
            }

            if (filters != null) {

                filterObligationList(filters, query);
            } else {

                addFilteredList();
            }
        } else {

            // With both arguments null the whole list is reloaded, which is also how the adapter
            // gets its first data.
            createObligationObject();
        }
    }

    /**
     * Copies rather than aliases filterList, so later clears of filterList do not empty the rows
     * on screen.
     */
    private void addFilteredList() {

        obligationObjects.clear();
        obligationObjects.addAll(filterList);
    }

    /**
     * Follows the license-obligation link rows for this obligation and collects the name of every
     * license each link points to; a license reached by two links is listed twice, and no links
     * give an empty list.
     */
    private List<String> getLicenseNames(String obligationID) {

        List<String> list = new ArrayList<>();

        List<LicenseObligation> licenseObligation = LicenseObligationHelper.getInstance().getListFromObligationId(obligationID);

        for (LicenseObligation oblig : licenseObligation) {

            List<Licenses> licenses = LicensesHelper.getInstance().getListFromLicenseId(oblig.licenseID);
            for (Licenses license : licenses) {
                list.add(license.name);
            }
        }
        return list;
    }

    /**
     * Same two-step join as getLicenseNames, going through the obligation-topic link rows to topic
     * names.
     */
    private List<String> getTopicNames(String obligationID) {

        List<String> list = new ArrayList<>();

        List<ObligationObligationTopic> obligationObligationTopics = ObligationObligationTopicHelper.getInstance().getListFromObligationId(obligationID);
        for (ObligationObligationTopic obligationObligationTopic : obligationObligationTopics) {
            List<ObligationTopic> obligationTopics = ObligationTopicHelper.getInstance().getListFromObligationTopicId(obligationObligationTopic.obligationTopicID);

            for (ObligationTopic obligationTopic : obligationTopics) {
                list.add(obligationTopic.name);
            }
        }
        return list;
    }

    /**
     * Matching is a case-insensitive substring test on description using the device locale; a null
     * description never matches a non-empty query, and an empty query keeps everything.
     */
    private void searchObligation(String query) {

        filterList.clear();

        if (query.equals("")) {

            filterList.addAll(originalList);
        } else {
            for (ObligationObject object : originalList) {

                if (object.description != null && object.description.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {

                    filterList.add(object);
                }
            }
        }
    }

    /**
     * Empties only the displayed rows; filterList and originalList keep their contents.
     */
    private void clearList() {

        obligationObjects.clear();
    }

    /**
     * Expects filterList to have been filled by update first. Topic and job title each narrow a
     * fresh list of all obligations to those linked to the chosen entry, using Obligation equality
     * in retainAll; a chosen entry with no links empties the display at once. Survivors are mapped
     * back to list objects and intersected with filterList. Example: query "fire", a specific
     * topic and the "all" job title show obligations linked to that topic whose description
     * contains "fire", sorted by ref.
     */
    private void filterObligationList(Bundle bundle, String query) {

        JobTitle jobTitle = bundle.getParcelable("jobTitle");
        ObligationTopic obligationTopic = bundle.getParcelable("obligationTopic");

        // With both filters on the "all" entry no narrowing is needed, so a null or empty query
        // shows the full list and any other query shows the search results.
        if (jobTitle != null && jobTitle.jobTitleId.equals(DEFAULT_FILTER_VALUE)
                && obligationTopic != null && obligationTopic.obligationTopicID.equals(DEFAULT_FILTER_VALUE)) {

            if (Strings.isNullOrEmpty(query)) {

                obligationObjects.clear();
                obligationObjects.addAll(originalList);
            } else {
                addFilteredList();
            }
            return;
        }

        List<Obligation> filteredList = ObligationHelper.getInstance().queryForAll();

        if (obligationTopic != null && !obligationTopic.obligationTopicID.equals(DEFAULT_FILTER_VALUE)) {

            List<ObligationObligationTopic> obligationObligationTopics = ObligationObligationTopicHelper.getInstance().getListFromObligationTopicID(obligationTopic.obligationTopicID);

            if (obligationObligationTopics != null && !obligationObligationTopics.isEmpty()) {

                List<String> obligationIDs = new ArrayList<>();
                for (ObligationObligationTopic obligationObligationTopic : obligationObligationTopics) {
                    obligationIDs.add(obligationObligationTopic.obligationID);
                }
                // The linked ids are resolved back to Obligation entities so retainAll compares
                // entities with entities.
                filteredList.retainAll(ObligationHelper.getInstance().getFromObligationIdList(obligationIDs));
            } else {
                clearList();
                return;
            }
        }

        if (jobTitle != null && !jobTitle.jobTitleId.equals(DEFAULT_FILTER_VALUE)) {

            List<ObligationJobTitle> obligationJobTitles = ObligationJobTitleHelper.getInstance().getListFromJobTitleID(jobTitle.jobTitleId);

            if (obligationJobTitles != null && !obligationJobTitles.isEmpty()) {

                List<String> obligationIDs = new ArrayList<>();
                for (ObligationJobTitle obligationJobTitle : obligationJobTitles) {
                    obligationIDs.add(obligationJobTitle.obligationID);
                }
                filteredList.retainAll(ObligationHelper.getInstance().getFromObligationIdList(obligationIDs));
            } else {
                clearList();
                return;
            }
        }
        // Reached with an empty list when the two filters share no obligation.
        if (filteredList.isEmpty()) {
            clearList();
        } else {

            List<ObligationObject> newObligationObjects = new ArrayList<>();
            for (Obligation obligation : filteredList) {

                // Maps back to the instances built by createObligationObject, which are the same
                // objects filterList holds.
                newObligationObjects.add(mappedListForFilter.get(obligation.obligationID));
            }
            // Keeps only search results that also pass the filters.
            filterList.retainAll(newObligationObjects);
            // Restores ref order with the same case-sensitive comparison used at load time.
            Collections.sort(filterList, new Comparator<ObligationObject>() {
                @Override
                public int compare(ObligationObject obligation1, ObligationObject obligation2) {

                    return obligation1.ref.compareTo(obligation2.ref);
                }
            });
            addFilteredList();
        }
    }

    @Override
    public ObligationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.obligations_list_item, parent, false);
        return new ObligationViewHolder(view, obligationClicked);
    }

    @Override
    public void onBindViewHolder(ObligationViewHolder holder, int position) {

        // Topics use the list's own toString, giving bracketed text such as "[Safety, Fire]",
        // while license names are joined without brackets by setName.
        if (!obligationObjects.get(position).topics.isEmpty()) {
            holder.topicName.setText(obligationObjects.get(position).topics.toString());
        } else {
            holder.topicName.setText("");
        }

        if (!obligationObjects.get(position).name.isEmpty()) {

            setName(holder.name, obligationObjects.get(position).name);
        } else {

            holder.name.setText("");
        }

        // The status image background must be a GradientDrawable for this cast; its colour is
        // changed in place.
        GradientDrawable bgShape = (GradientDrawable) holder.status.getBackground();

        setStatusColor(obligationObjects.get(position).status, bgShape);

        // Risk is shown only when the company setting allows it and both codes are set, with -1
        // marking a missing code. Otherwise the label is blanked and made transparent, which a
        // recycled row needs so it does not keep the previous row's risk.
        if (CmoApplication.getInstance().getCompany().showObligationRisk == true && obligationObjects.get(position).consequenceCode != -1 && obligationObjects.get(position).likelihoodCode != -1) {

            setRiskInfo(holder.riskScore, obligationObjects.get(position).consequenceCode, obligationObjects.get(position).likelihoodCode);
        } else {

            holder.riskScore.setText("");
            holder.riskScore.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        }

        // Blanking empty ref and description also clears text left in a recycled row.
        if (!Strings.isNullOrEmpty(obligationObjects.get(position).ref)) {

            setRef(holder.refLabel, obligationObjects.get(position).ref);
        } else {

            holder.refLabel.setText("");
        }

        if (!Strings.isNullOrEmpty(obligationObjects.get(position).description)) {

            setDescription(holder.descriptionLabel, obligationObjects.get(position).description);
        } else {

            holder.descriptionLabel.setText("");
        }
    }

    /**
     * Puts ", " between names only, so ["A", "B"] shows as "A, B".
     */
    private void setName(TextView textView, List<String> names) {

        StringBuilder builder = new StringBuilder();

        int count = 0;
        for (String name : names) {

            count++;
            if (count == 1) {

                builder.append(name);
            } else {

                builder.append(", ").append(name);
            }
        }
        textView.setText(builder.toString());
    }

    /**
     * Maps each ComplianceStatus code to a badge colour; pending review and any unrecognised code
     * both get gray.
     */
    private void setStatusColor(int status, GradientDrawable bgShape) {

        if (status == ComplianceStatus.PENDING_REVIEW.getStatusCode()) {
            bgShape.setColor(ContextCompat.getColor(context, R.color.badge_gray));
        } else if (status == ComplianceStatus.COMPLIANT.getStatusCode()) {
            bgShape.setColor(ContextCompat.getColor(context, R.color.status_success));
        } else if (status == ComplianceStatus.PARTIALLY_COMPLIANT.getStatusCode()) {
            bgShape.setColor(ContextCompat.getColor(context, R.color.expringIn30Days));
        } else if (status == ComplianceStatus.NON_COMPLIANT.getStatusCode()) {
            bgShape.setColor(ContextCompat.getColor(context, R.color.status_failure));
        } else {
            bgShape.setColor(ContextCompat.getColor(context, R.color.badge_gray));
        }
    }

    /**
     * Builds "level (score)" from the risk matrix cell for the two codes and cuts anything over 10
     * characters to its first 7 plus "...". For example "Moderate (12)" has 13 characters and
     * becomes "Moderat...", while "High (9)" stays whole. The level supplies both the text and
     * background colours.
     */
    private void setRiskInfo(final TextView riskLabel, int consequence, int likelihood) {

        RiskMatrix.CellInfo info = RiskMatrix.getInstance().getCellForCodes(consequence, likelihood, false);
        String text = info.riskLevel.riskLevelName + " (" + Long.toString(info.riskScore.score) + ")";
        if (text.length() > 10) {

            text = text.substring(0, 7) + "...";
        }
        riskLabel.setText(text);
        riskLabel.setTextColor(info.riskLevel.riskLevelTextColor);
        riskLabel.setBackgroundColor(info.riskLevel.riskLevelColor);
    }

    /**
     * Uses the same 10-character limit as the risk label, so "ABCDEFGHIJKL" shows as "ABCDEFG...";
     * the first setText is replaced by the second.
     */
    private void setRef(final TextView refLabel, String ref) {

        String text = ref;
        refLabel.setText(ref);
        if (ref.length() > 10) {

            text = ref.substring(0, 7) + "...";
        }
        refLabel.setText(text);
    }

    /**
     * Parses the description as HTML, copies the plain characters out of the styled text and trims
     * them. It then collapses runs of spaces and turns newlines into spaces so the row shows a
     * single line: "<p>Keep  logs</p>" becomes "Keep logs".
     */
    private void setDescription(final TextView descriptionLabel, String description) {

        Spanned spanned = Html.fromHtml(description);

        char[] plainText = new char[spanned.length()];
        TextUtils.getChars(spanned, 0, spanned.length(), plainText, 0);
        String text = new String(plainText).trim();

        String noExtraSpacesString = text.replaceAll(" +", " ");
        String singleLine = noExtraSpacesString.replaceAll("\n", " ");
        descriptionLabel.setText(singleLine);
    }

    @Override
    public int getItemCount() {

        return obligationObjects.size();
    }

    /**
     * Inner rather than static so onClick can read the adapter's current obligationObjects.
     */
    public class ObligationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView topicName;
        private ImageView status;
        private ObligationClicked obligationClickedListener;
        private TextView riskScore;
        private TextView refLabel;
        private TextView descriptionLabel;

        private ObligationViewHolder(@NonNull View itemView, ObligationClicked obligationClickedListener) {

            super(itemView);

            name = itemView.findViewById(R.id.nameLabel);
            status = itemView.findViewById(R.id.obligationStatusImage);
            riskScore = itemView.findViewById(R.id.riskLabel);
            topicName = itemView.findViewById(R.id.topicLabel);
            refLabel = itemView.findViewById(R.id.refLabel);
            descriptionLabel = itemView.findViewById(R.id.descriptionLabel);

            itemView.setOnClickListener(this);

            this.obligationClickedListener = obligationClickedListener;
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // A row being removed or not yet laid out reports NO_POSITION; returning here avoids
            // indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            obligationClickedListener.onObligationClicked(obligationObjects.get(position));
        }
    }

    /**
     * Implemented by the host to receive the ObligationObject of the tapped row.
     */
    public interface ObligationClicked {

        void onObligationClicked(ObligationObject obligationObject);
    }

}
