/*
 * Supplies finding categories to a BushTreeAdapter and keeps the selected category in the shared
 * DataBundle. update loads the categories for the question in the bundle, taking it from the
 * AuditQuestion when present and otherwise from the Question. When neither is set, it loads all
 * categories for the logged-in user. It then stores the list in the bundle, rebuilds the tree and
 * makes sure the bundle holds a category.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingCategory;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class FindingCategoryAdapter extends BushTreeAdapter {

    /**
     * Placeholder node representing all categories, used when neither the bundle nor the finding
     * names a category.
     */
    private final FindingCategory defaultCategory = new FindingCategory();

    public FindingCategoryAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        defaultCategory.categoryId = -2L;
        defaultCategory.categoryName = context.getString(R.string.findingDialogAllCategories);
        // The placeholder is registered before the first update call, so the adapter has a tree
        // and a category in the bundle as soon as it is constructed.
        this.bushTreeMapper.setDefaultTreeNode(defaultCategory);
        this.update();
    }

    @Override
    public void update() {
        AuditQuestion auditQuestion = AuditQuestionHelper.getObjectFromBundle(dataBundle);
        Question question = QuestionHelper.getObjectFromBundle(dataBundle);
        FindingCategoryHelper findingCategoryHelper = FindingCategoryHelper.getInstance();
        User user = CmoApplication.getInstance().getLoggedInUser();
        List<FindingCategory> categoryList;
        if (auditQuestion != null || question != null) {
            // When both are present, the AuditQuestion's questionId takes precedence over the
            // Question's.
            categoryList = findingCategoryHelper.getByQuestionAndUser(auditQuestion == null ? question.questionId : auditQuestion.questionId, user);
        } else {
            categoryList = findingCategoryHelper.getByUser(user);
        }
        if (categoryList.size() <= 0) {
            categoryList = new ArrayList<>();
        }

        FindingCategoryHelper.putListToBundle(dataBundle, categoryList);

        this.setBushTree(new BushTree(categoryList));

        setValidCategory();
    }

    /**
     * Keeps a category already in the bundle, even if it is absent from the new list. Otherwise it
     * loads the finding's own category, or falls back to the placeholder. For example, with no
     * category in the bundle and findingCategoryId 7, category 7 is read from the database and
     * stored.
     */
    private void setValidCategory() {
        FindingCategory findingCategory = FindingCategoryHelper.getObjectFromBundle(dataBundle);
        Finding newFinding = FindingHelper.getObjectFromBundle(dataBundle);
        if (findingCategory == null && newFinding.findingCategoryId == null) {
            findingCategory = this.defaultCategory;
        } else if (findingCategory == null) {
            findingCategory = FindingCategoryHelper.getInstance().queryForId(newFinding.findingCategoryId);
        }

        FindingCategoryHelper.putObjectToBundle(dataBundle, findingCategory);
    }
}
