/*
 * Serializes local rows for the entities of a sync module into a JSON writer, and wipes local
 * tables for modules synced as a whole. The constructor builds one miner per entity class, and all
 * of them share a single DataBundle and JsonSerializer. Several miners also receive the last
 * successful sync time for the sync type. writeData walks module.entities() in order and writes
 * each table name followed by that entity's miner output, or an empty array. clean clears the
 * module's tables through ORMLite, then tells the database helper its connection is closed.
 */
package com.quaritra.compliance.androidv17.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.DBHelper;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.AuditQCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.AuditeeCustomField;
import com.quaritra.compliance.androidv17.database.entities.AuditeeHoursWorked;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.quaritra.compliance.androidv17.database.entities.FindingComments;
import com.quaritra.compliance.androidv17.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.androidv17.database.entities.FindingCustomField;
import com.quaritra.compliance.androidv17.database.entities.FindingHyperlink;
import com.quaritra.compliance.androidv17.database.entities.History;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlAttachment;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCustomField;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlHyperlink;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.miners.ActionAttachmentMiner;
import com.quaritra.compliance.androidv17.database.miners.ActionCustomFieldMiner;
import com.quaritra.compliance.androidv17.database.miners.ActionHistoryCommentMiner;
import com.quaritra.compliance.androidv17.database.miners.ActionHistoryMiner;
import com.quaritra.compliance.androidv17.database.miners.ActionHyperlinkMiner;
import com.quaritra.compliance.androidv17.database.miners.ActionMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditAnswerMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditAttachmentMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditClassCategoryMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditCustomFieldMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditHyperlinkMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditPartyInvolvedMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditQCategoryMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditQSectionMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditQuestionGroupClassCategoryMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditQuestionMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditWorkflowClassCategoryMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditeeAuditeeTypeMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditeeCustomFieldMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditeeHoursWorkedMiner;
import com.quaritra.compliance.androidv17.database.miners.AuditeeMiner;
import com.quaritra.compliance.androidv17.database.miners.FindingAttachmentMiner;
import com.quaritra.compliance.androidv17.database.miners.FindingCommentsMiner;
import com.quaritra.compliance.androidv17.database.miners.FindingConfidentialUserMiner;
import com.quaritra.compliance.androidv17.database.miners.FindingCustomFieldMiner;
import com.quaritra.compliance.androidv17.database.miners.FindingHyperlinkMiner;
import com.quaritra.compliance.androidv17.database.miners.FindingMiner;
import com.quaritra.compliance.androidv17.database.miners.IncidentLossTypeRiskMiner;
import com.quaritra.compliance.androidv17.database.miners.ReduceRiskControlAttachmentMiner;
import com.quaritra.compliance.androidv17.database.miners.ReduceRiskControlCustomFieldMiner;
import com.quaritra.compliance.androidv17.database.miners.ReduceRiskControlHyperlinkMiner;
import com.quaritra.compliance.androidv17.database.miners.ReduceRiskControlMiner;
import com.quaritra.compliance.androidv17.database.miners.ReferenceMiner;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

class QuickSyncWorker implements Worker {
    private static final String TAG = QuickSyncWorker.class.getSimpleName();

    /**
     * Keyed by entity class so writeData can look up a miner straight from the classes a module
     * lists; an absent key means no miner.
     */
    private final Map<Class<?>, Miner> miners;

    /**
     * The sync type only selects which last-success time is handed to the date-aware miners.
     */
    public QuickSyncWorker(SyncType syncType) {
        DataBundle bundle = new DataBundle();
        JsonSerializer serializer = new JsonSerializer(new ValuesInterpreter());

        Map<Class<?>, Miner> m = new HashMap<Class<?>, Miner>();
        // Read once here and passed only to the miners below whose constructors take it; the
        // others get just the serializer and bundle.
        Date date = CmoApplication.getSettings().getLastSuccessSyncTime(syncType);

        // Every miner gets the same bundle and serializer objects, so any state one miner puts in
        // the bundle can be seen by miners that run later in writeData.
        m.put(Audit.class, new AuditMiner(serializer, bundle));
        m.put(AuditAnswer.class, new AuditAnswerMiner(serializer, bundle));
        m.put(AuditAttachment.class, new AuditAttachmentMiner(serializer, bundle, date));
        m.put(AuditCustomField.class, new AuditCustomFieldMiner(serializer, bundle));
        m.put(AuditPartyInvolved.class, new AuditPartyInvolvedMiner(serializer, bundle));
        m.put(AuditQCategory.class, new AuditQCategoryMiner(serializer, bundle));
        m.put(AuditQSection.class, new AuditQSectionMiner(serializer, bundle));
        m.put(AuditQuestion.class, new AuditQuestionMiner(serializer, bundle));
        m.put(Reference.class, new ReferenceMiner(serializer, bundle));
        m.put(AuditQuestionGroupClassCategory.class, new AuditQuestionGroupClassCategoryMiner(serializer, bundle));
        m.put(AuditHyperlink.class, new AuditHyperlinkMiner(serializer, bundle));
        m.put(AuditClassCategory.class, new AuditClassCategoryMiner(serializer, bundle));
        m.put(AuditWorkflowClassCategory.class, new AuditWorkflowClassCategoryMiner(serializer, bundle));
        m.put(IncidentLossTypeRisk.class, new IncidentLossTypeRiskMiner(serializer, bundle));

        m.put(Action.class, new ActionMiner(serializer, bundle, date));
        m.put(ActionCustomField.class, new ActionCustomFieldMiner(serializer, bundle));
        m.put(ActionAttachment.class, new ActionAttachmentMiner(serializer, bundle));
        m.put(ActionComments.class, new ActionHistoryCommentMiner(serializer, bundle));
        m.put(ActionHyperlink.class, new ActionHyperlinkMiner(serializer, bundle));
        m.put(History.class, new ActionHistoryMiner(serializer, bundle));

        m.put(Finding.class, new FindingMiner(serializer, bundle, date));
        m.put(FindingAttachment.class, new FindingAttachmentMiner(serializer, bundle, date));
        m.put(FindingHyperlink.class, new FindingHyperlinkMiner(serializer, bundle, date));
        m.put(FindingCustomField.class, new FindingCustomFieldMiner(serializer, bundle, date));
        m.put(FindingComments.class, new FindingCommentsMiner(serializer, bundle, date));
        m.put(FindingConfidentialUser.class, new FindingConfidentialUserMiner(serializer, bundle, date));

        m.put(Auditee.class, new AuditeeMiner(serializer, bundle, date));
        m.put(AuditeeCustomField.class, new AuditeeCustomFieldMiner(serializer, bundle, date));
        m.put(AuditeeAuditeeType.class, new AuditeeAuditeeTypeMiner(serializer, bundle));
        m.put(AuditeeHoursWorked.class, new AuditeeHoursWorkedMiner(serializer, bundle, date));

        m.put(ReduceRiskControl.class, new ReduceRiskControlMiner(serializer, bundle, date));
        m.put(ReduceRiskControlCustomField.class, new ReduceRiskControlCustomFieldMiner(serializer, bundle, date));
        m.put(ReduceRiskControlAttachment.class, new ReduceRiskControlAttachmentMiner(serializer, bundle, date));
        m.put(ReduceRiskControlHyperlink.class, new ReduceRiskControlHyperlinkMiner(serializer, bundle, date));

        // Wrapped read-only, so the set of entities that have a miner is fixed once construction
        // ends.
        miners = Collections.unmodifiableMap(m);
    }


    /**
     * Expects the caller to have opened a JSON object; each entity adds one key, the table name,
     * so the result looks like {"table": value, ...} in entity order.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // Iteration order of module.entities() becomes the key order in the output object.
        for (Class entity : module.entities()) {
            Miner miner = miners.get(entity);
            // An unmapped entity still gets its name and an empty array, so the object keeps one
            // key per entity and the writer is never left with a dangling name.
            if (miner == null) {
                Timber.i("no miner for class " + entity.getSimpleName());
                writeEntityName(writer, entity);
                writer.beginArray();
                writer.endArray();
                continue;
            }
            // The name is written before the miner runs; a miner that writes no value would make
            // the next name call fail, because JsonWriter requires a value after each name.
            writeEntityName(writer, entity);
            miner.writeData(writer, module);
        }
    }

    /**
     * Only whole-module syncs are cleaned here; the switch picks which modules actually lose their
     * tables.
     */
    @Override
    public void clean(SyncModule syncModule) {
        // Per-object modules are rejected before any table is touched.
        if (syncModule.isPerObjectSync()) {
            throw new IllegalStateException("don't clean this per-object-syncable module with this old code");
        }

        switch (syncModule) {
            case DICTIONARY:
                // Business rules are dropped before the dictionary tables are emptied.
                CmoApplication.getInstance().forgetBusinessRules();
                cleanModule(syncModule);
                break;

            case AUDITEE:
                cleanModule(syncModule);
                break;

            case SETTINGS:
                cleanModule(syncModule);
                break;

            case OBLIGATION:
                cleanModule(syncModule);
                break;

            case REDUCE_RISK_CONTROL:
                cleanModule(syncModule);
                break;

            // Every other module keeps its tables but still reaches the connection-closed call
            // below.
            default:
                break;
        }
        // Runs only when no exception escapes cleanModule, since a failed clear throws out of the
        // switch first.
        HelperFactory.getHelper().onDbConnectionClosed();
    }

    /**
     * Uses the ORMLite DatabaseTable annotation's tableName as the JSON key, so the server sees
     * table names, not Java class names.
     */
    private static void writeEntityName(JsonWriter writer, Class<?> entity) throws IOException {
        try {
            writer.name(entity.getAnnotation(DatabaseTable.class).tableName());
        } catch (NullPointerException e) {
            throw new NullPointerException(entity.getSimpleName() + " class doesn't have a database table name");
        }
    }

    /**
     * Clears every table the module lists, in order, on the helper's connection source.
     */
    private void cleanModule(SyncModule syncModule) {
        DBHelper dbHelper = HelperFactory.getHelper();
        try {
            for (Class dtoClass : syncModule.entities()) {
                // clearTable deletes all rows but keeps the table itself.
                TableUtils.clearTable(dbHelper.getConnectionSource(), dtoClass);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot clear " + syncModule.toString() + " module", e);
        }
    }
}
