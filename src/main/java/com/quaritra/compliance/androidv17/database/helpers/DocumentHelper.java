/*
 * Lazily creates one shared DAO for Document rows and answers the app's document list and count
 * queries. Most methods build an ORMLite where-clause over IsDeleted, IsHyperlink, DocumentPath,
 * LocalFilePath and DocumentFolderID, and rethrow any SQLException as an unchecked
 * IllegalStateException. Two methods use raw SQL instead. One joins through QuestionDocument to
 * find the documents for an audit question. The other reads DocumentID and ModifiedDateTime pairs
 * for rows with IsNew = 0 through a typed raw query. getInstance supplies the connection source
 * from HelperFactory.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentHelper extends CMOBaseDaoImpl<Document, Long> {

    /**
     * Holds the single helper created on the first getInstance call; it is typed as the base
     * class, so getInstance casts it back on every return.
     */
    private static CMOBaseDaoImpl instance = null;

    public DocumentHelper(ConnectionSource connectionSource, Class<Document> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that two concurrent first calls cannot both build a helper. If construction
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized DocumentHelper getInstance() {
        if (instance == null) {
            try {
                instance = new DocumentHelper(HelperFactory.getHelper().getConnectionSource(), Document.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (DocumentHelper) instance;
    }

    public List<Document> getByAuditQuestion(AuditQuestion question) {
        // Selects every Document column for rows linked through QuestionDocument, comparing
        // question IDs case-insensitively by applying UPPER to both sides. The ID goes in as a
        // literal quoted by Commons.getQuotedString, and getRawRowMapper maps each row back into a
        // Document.
        String query = SqlQueryHelper.selectAll("Document")
                + " INNER JOIN QuestionDocument AQD ON Document.DocumentID = AQD.DocumentID"
                + " WHERE UPPER(AQD.QuestionID) = UPPER(" + Commons.getQuotedString(question.auditQuestionId) + ")";
        try {
            GenericRawResults<Document> rawResults = queryRaw(query, getRawRowMapper());
            return rawResults.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get documents", e);
        }
    }

    /**
     * countOf returns a long, which is narrowed to int here; the filter matches getDocumentFiles,
     * so both see the same set of rows.
     */
    public int getDocumentsCount() {
        try {
            return (int) queryBuilder().where()
                    .eq("IsHyperlink", false).and()
                    .eq("IsDeleted", false)
                    .countOf();
        } catch (SQLException sqle) {
            throw new IllegalStateException(sqle);
        }
    }

    public List<Document> getDocumentFiles() {
        try {
            return queryBuilder().where()
                    .eq("IsHyperlink", false).and()
                    .eq("IsDeleted", false).query();
        } catch (SQLException sqle) {
            throw new IllegalStateException(sqle);
        }
    }

    /**
     * Narrows the getDocumentFiles filter to rows that have a DocumentPath and no HyperlinkUrl.
     */
    public List<Document> getDocumentsFilesToDownload() {
        try {
            return queryBuilder().where().eq("IsHyperlink", false).and().eq("IsDeleted", false)
                    .and().isNull("HyperlinkUrl")
                    .and().isNotNull("DocumentPath")
                    .query();
        } catch (SQLException sqle) {
            throw new IllegalStateException(sqle);
        }
    }

    public List<Document> getRootDocuments() {
        try {
            // Hyperlinks have no local file, so getByFolder never lists them; they all show here.
            Where<Document, Long> where = queryBuilder().where();
            // Produces IsDeleted = false AND ((DocumentFolderID IS NULL AND DocumentPath IS NOT
            // NULL AND LocalFilePath IS NOT NULL) OR IsHyperlink = true). The inner clauses are
            // built as arguments on the same Where before the outer and/or combines them. For
            // example, a deleted hyperlink is excluded, a file inside a folder is excluded, and a
            // file outside any folder with no LocalFilePath is excluded.
            return where.and(
                            where.eq("IsDeleted", false),
                            where.or(
                                    where.and(where.isNull("DocumentFolderID"), where.isNotNull("DocumentPath"), where.isNotNull("LocalFilePath")),
                                    where.eq("IsHyperlink", true)))
                    .query();
        } catch (SQLException sqle) {
            throw new IllegalStateException(sqle);
        }
    }

    public List<Document> getByFolder(Long folderId) {
        Where<Document, Long> where = queryBuilder().where();
        try {
            // Each path must be non-null and not LIKE '', so empty strings are rejected as well as
            // NULL. getDocumentCountForFolder checks only for NULL, so a row with an empty path is
            // counted there but not listed here.
            return where.and(
                            where.eq("IsDeleted", false),
                            where.eq("DocumentFolderID", folderId),
                            where.isNotNull("DocumentPath"),
                            where.not().like("DocumentPath", ""),
                            where.isNotNull("LocalFilePath"),
                            where.not().like("LocalFilePath", ""))
                    .query();
        } catch (SQLException sqle) {
            throw new IllegalStateException(sqle);
        }
    }

    public List<Document> getDocumentsForAuditeeId(String AuditeeId) {
        Where<Document, Long> where = queryBuilder().where();
        try {
            // No IsDeleted filter is applied, so deleted documents for the auditee are returned
            // too.
            return where.eq("AuditeeID", AuditeeId).query();
        } catch (SQLException sqle) {
            throw new IllegalStateException(sqle);
        }
    }

    public int getAllDocumentsCount() {
        try {
            // Counts non-deleted rows with both paths set, across all folders; IsHyperlink is not
            // checked, so a hyperlink row with both paths is counted.
            return (int) queryBuilder().where().eq("IsDeleted", false).and().isNotNull("DocumentPath")
                    .and().isNotNull("LocalFilePath").countOf();
        } catch (SQLException sqle) {
            throw new IllegalStateException(sqle);
        }
    }

    public int getDocumentCountForFolder(long folderId) {
        try {
            // Counts the same rows as getByFolder, except that empty-string paths are not
            // excluded.
            return (int) queryBuilder().where().eq("IsDeleted", false)
                    .and().eq("DocumentFolderID", folderId)
                    .and().isNotNull("DocumentPath").and().isNotNull("LocalFilePath")
                    .countOf();
        } catch (SQLException sqle) {
            throw new IllegalStateException(sqle);
        }
    }

    /**
     * @return Map<DocumentId, ModifiedDateTime>
     */
    public Map<String, Date> getAllDocumentsModifiedDateTime() {
        GenericRawResults<Object[]> rawResults;
        try {
            // The DataType order must match the SELECT column order: column 0 is read as a string
            // and column 1 as a long that is converted to Date.
            DataType[] dataTypes = new DataType[]{DataType.STRING, DataType.DATE_LONG};
            rawResults = queryRaw(getAllDocumentsModifiedDateTimeQuery(), dataTypes);
        } catch (SQLException ex) {
            throw new IllegalStateException("cannot get Documents modified date/time", ex);
        }

        Map<String, Date> result = new HashMap<>();
        if (rawResults == null) {
            return result;
        }
        // A later row with the same DocumentID overwrites an earlier one in the map, so each ID
        // maps to one date.
        for (Object[] resultArray : rawResults) {
            // A null ID or date stops iteration early, so the results are closed here before the
            // method throws; no partial map is returned.
            if (resultArray[0] == null || resultArray[1] == null) {
                IOUtils.closeQuietly(rawResults);
                throw new IllegalStateException("cannot get Documents modified date/time");
            }
            result.put(resultArray[0].toString(), (Date) resultArray[1]);
        }
        return result;
    }

    /**
     * @param documentId
     * @return local path by document ID
     */
    public String getLocalPathByDocumentId(long documentId) {
        Document document;
        try {
            document = queryBuilder().where().eq("DocumentID", documentId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get documents", e);
        }
        // A missing row yields an empty string, not null, so callers can test with isEmpty.
        return ((document == null) ? "" : document.getLocalPath());
    }

    /**
     * @return document [id, modified date/time] query string
     */
    private String getAllDocumentsModifiedDateTimeQuery() {
        String query;
        // IsNew = 0 leaves out rows flagged as new; the column order here must match the DataType
        // array in getAllDocumentsModifiedDateTime.
        query = "SELECT DocumentID, ModifiedDateTime " +
                "FROM Document " +
                "WHERE IsNew = 0";
        return query;
    }

}
