/*
 * Collects the default findings for the Finding in the bundle, wrapped in DefaultFindingWrapper so
 * standalone defaults and NonCompliance entries share one type. Without an Audit it selects
 * standalone defaults for the finding. With an Audit it queries NonCompliance by question id and
 * finding category. Results are keyed by wrapper id as a Long, and nothing is written back or
 * reported as selected.
 */
package com.quaritra.compliance.androidv17.database.updaters;

import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.StandAloneDefaultFinding;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.StandAloneDefaultFindingHelper;
import com.quaritra.compliance.androidv17.database.wrappers.DefaultFindingWrapper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DefaultFindingWrapperUpdater extends Updater {

  @Override
  protected Map<?, ? extends Identifiable> update(DataBundle bundle) {
    Audit audit = AuditHelper.getObjectFromBundle(bundle);
    Finding finding = FindingHelper.getObjectFromBundle(bundle);
    List<DefaultFindingWrapper> defaultFindings = new ArrayList<>();
    if (audit == null) {
      List<StandAloneDefaultFinding> result = StandAloneDefaultFindingHelper.getInstance().select(finding);
      for(StandAloneDefaultFinding f : result){
        defaultFindings.add(new DefaultFindingWrapper(f));
      }
    } else {
      Question question = QuestionHelper.getObjectFromBundle(bundle);
      // A Question in the bundle takes precedence over the finding's own questionId; the Finding
      // must be present in this branch, because its category is read either way.
      long questionId = question == null ? finding.questionId : question.questionId;
      // A null category becomes 0, so a finding with no category on question 42 queries
      // getByQuestionIdAndCategory(42, 0).
      long findingCategoryId = (finding.findingCategoryId == null) ? 0 : finding.findingCategoryId;
      List<NonCompliance> result = NonComplianceHelper.getInstance().getByQuestionIdAndCategory(questionId, findingCategoryId);
      for (NonCompliance f : result) {
        defaultFindings.add(new DefaultFindingWrapper(f));
      }
    }
    Map<Long, DefaultFindingWrapper> map = new HashMap<>();
    for (DefaultFindingWrapper wrapper : defaultFindings) {
      // Duplicate ids keep only the last wrapper.
      long id = (long) wrapper.getId();
      map.put(id, wrapper);
    }
    return map;
  }

  /**
   * Empty, so a chosen default finding is not stored in the bundle.
   */
  @Override
  protected void putValue(DataBundle bundle, Identifiable object) {

  }

  @Override
  protected Object getValueId(DataBundle bundle) {
    return null;
  }
}
