/*
 * Offers non-compliance texts in a chained drop-down, always with a blank entry of id -2 at
 * position 0 ahead of the loaded values. update() picks the source from what it has: a question id
 * with a category, or else the audit question, question and finding found in the shared
 * DataBundle. It then puts the resulting list back into the bundle for the rest of the chain. Both
 * constructors call update() last, so any field it reads must be assigned before that call.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

public class NonComplianceAdapter extends ChainedBaseAdapter {

    private static final NonCompliance DEFAULT_VALUE = new NonCompliance() {{
        nonComplianceId = -2l;
        nonComplianceText = "";
    }};

    private Long questionId;
    private long categoryId;
    /**
     * A non-zero value makes update() move the value whose nonComplianceId equals it to the front;
     * the shorter constructor leaves it at 0, so no reordering happens there.
     */
    private long groupID;

    private List<NonCompliance> values;
    public boolean isEmptyItems;
    Context context;
    public NonComplianceAdapter(final Context context, final DataBundle dataBundle) {
        super(context, dataBundle);
        values = new ArrayList<>();
        this.context = context;
        update();
    }

    public NonComplianceAdapter(
            final Context context,
            final DataBundle dataBundle,
            final Long questionId, final long categoryId,
            final long groupID) {
        super(context, dataBundle);

        this.questionId = questionId;
        this.categoryId = categoryId;
        this.context = context;
        this.groupID = groupID;

        update();
    }

    @Override
    public int getCount() {
        // One more than values, for the leading default; e.g. three loaded values give four rows,
        // with values[0] at position 1.
        return values.size() + 1;
    }

    public List<NonCompliance> getValues() {
        return values;
    }

    @Override
    public Object getItem(int position) {
        return getItemAtPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return getItemAtPosition(position).nonComplianceId;
    }

    @Override
    public void update() {
        final Finding finding = FindingHelper.getObjectFromBundle(dataBundle);

        if (questionId == null) {
            final AuditQuestion question = AuditQuestionHelper.getObjectFromBundle(dataBundle);

            // Without an audit question, a plain question in the bundle selects the templates that
            // are not tied to a question for the finding, and no question at all falls back to
            // every stored non-compliance.
            if (question == null) {
                if (QuestionHelper.getObjectFromBundle(dataBundle) == null) {
                    values = NonComplianceHelper.getInstance().queryForAll();
                } else {
                    values = NonComplianceHelper.getInstance().getTemplatesWithoutQuestion(finding);
                }
            } else {
                values = NonComplianceHelper.getInstance().select(question, finding);
            }
        } else {
            values = NonComplianceHelper.getInstance().getByQuestionIdAndCategory(questionId, categoryId);
        }
        // An empty result gets one placeholder row with the "nothing here" text, and isEmptyItems
        // is set to record that this row is not a loaded value.
        if (values.size() == 0) {
            isEmptyItems = true;
            NonCompliance nonCompliance = new NonCompliance() {{
                nonComplianceText = context.getResources().getString(R.string.nothingHere);
            }};
            values.add(nonCompliance);
        }

        // Move the item of the given group to the top
        if (groupID != 0) {
            for (final NonCompliance nc : values) {
                if (nc.nonComplianceId == groupID) {
                    values.remove(nc);
                    values.add(0, nc);
                    // Breaking right after the remove and re-insert ends the loop before its
                    // iterator is used on the changed list; e.g. ids [5, 7, 9] with groupID 7
                    // become [7, 5, 9].
                    break;
                }
            }
        }

        NonComplianceHelper.putListToBundle(dataBundle, values);
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view = (TextView) (convertView == null ? inflater.inflate(resource, parent, false) : convertView);
        view.setText(getItemAtPosition(position).nonComplianceText);

        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    private NonCompliance getItemAtPosition(int position) {
        // Position 0 is the shared DEFAULT_VALUE, and every later position shifts down by one into
        // values.
        return position == 0 ? DEFAULT_VALUE : Iterables.get(values, position - 1);
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
