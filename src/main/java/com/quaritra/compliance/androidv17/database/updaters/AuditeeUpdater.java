/*
 * Builds the auditees a user can choose, narrowed by group, by auditee type and, for dashboard
 * use, by template. The constructor caches the auditees of each type once. update queries auditees
 * for the bundle's group and intersects them with the cached type list and any template
 * restriction. It then writes the filtered list back into the bundle and returns it keyed by
 * auditeeId. putValue and getValueId move one selected Auditee in and out of the bundle.
 */
package com.quaritra.compliance.androidv17.database.updaters;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuditeeUpdater extends Updater {

  /**
   * Filled only at construction, so types without linked auditees are absent and later database
   * changes are not seen by this instance.
   */
  private Map<AuditeeType, List<Auditee>> auditiesByType;
  /**
   * When true, update also keeps only auditees linked to the bundle's template.
   */
  private boolean isCalledFromDashboardEvent = false;

  public AuditeeUpdater() {
    fillAuditiesTypes();
  }

  public AuditeeUpdater(boolean isCalledFromDashboardEvent){
    this.isCalledFromDashboardEvent = isCalledFromDashboardEvent;
    fillAuditiesTypes();
  }

  @Override
  protected Map<?, ? extends Identifiable> update(DataBundle bundle) {
    Group group = GroupHelper.getObjectFromBundle(bundle);
    // A missing group becomes -1, which sends the lookup to getByGroupId instead of the per-user
    // list.
    long groupId = group == null ? -1 : group.groupId;
    List<Auditee> auditees = new ArrayList<>();
    auditees.clear();
    if (groupId >= 0){
      auditees = AuditeeHelper.getInstance().getAuditeeList(CmoApplication.getInstance().getLoggedInUser().userId, groupId);
    } else {
      auditees = AuditeeHelper.getInstance().getByGroupId(groupId);
    }
    AuditeeType type = AuditeeTypeHelper.getObjectFromBundle(bundle);
    Map<String, Auditee> auditeesMMap = new HashMap<>();
    // -1 and -2 are the "all auditee types" pseudo entries, which apply no filter
    if (type != null && type.auditeeTypeId != -1L && type.auditeeTypeId != -2L) {
      // The bundle's type is matched against cached keys through AuditeeType's equals and
      // hashCode.
      List<Auditee> list = auditiesByType.get(type);
      // A type absent from the cache yields an empty list, so retainAll removes every auditee;
      // matching relies on Auditee equality, since the lists come from separate queries.
      list = list == null ? new ArrayList<Auditee>() : list;
      auditees.retainAll(list);
    }

    if (isCalledFromDashboardEvent){
      QTemplate template = QTemplateHelper.getObjectFromBundle(bundle);
      // A missing template or type code skips this restriction; otherwise it applies only when the
      // helper reports restrictions by auditee for that type code.
      if ((template == null || template.qTemplateTypeCode == null) ? false : QTemplateHelper.getInstance().isRestrictionsByAuditee(template.qTemplateTypeCode) ){
        List<Auditee> auditeesWithQTemplate = AuditeeHelper.getInstance().getAuditeesWithQTemplate(template.qTemplateId);
        // A null result counts as no linked auditees and empties the list.
        auditeesWithQTemplate = auditeesWithQTemplate == null ? new ArrayList<Auditee>() : auditeesWithQTemplate;
        auditees.retainAll(auditeesWithQTemplate);
      }
    }

    // The filtered list, not the raw query result, is stored in the bundle before the map is
    // built.
    AuditeeHelper.putListToBundle(bundle, auditees);
    for (Auditee auditee : auditees) {
      auditeesMMap.put(auditee.auditeeId, auditee);
    }
    return auditeesMMap;
  }

  /**
   * A type gets an entry only if it has links that resolve to stored auditees.
   */
  private void fillAuditiesTypes() {
    List<AuditeeType> types = AuditeeTypeHelper.getInstance().queryForAll();
    auditiesByType = new HashMap<>();
    for (AuditeeType type : types) {
      List<AuditeeAuditeeType> result = AuditeeAuditeeTypeHelper.getInstance().getForAuditeeType(type.auditeeTypeId);
      if (result != null && !result.isEmpty()) {
        Set<String> auditeeIds = new HashSet<>();
        for (AuditeeAuditeeType auditeeAuditeeType : result) {
          auditeeIds.add(auditeeAuditeeType.auditeeId);
        }
        List<Auditee> auditees = AuditeeHelper.getInstance().queryForIds(auditeeIds);
        if (auditees != null && !auditees.isEmpty()) {
          auditiesByType.put(type, auditees);
        }
      }
    }
  }

  @Override
  protected void putValue(DataBundle bundle, Identifiable object) {
    Auditee auditee = (Auditee) object;
    AuditeeHelper.putObjectToBundle(bundle, auditee);
  }

  @Override
  protected Object getValueId(DataBundle bundle) {
    Auditee auditee = AuditeeHelper.getObjectFromBundle(bundle);
    return auditee == null ? null : auditee.getId();
  }
}
