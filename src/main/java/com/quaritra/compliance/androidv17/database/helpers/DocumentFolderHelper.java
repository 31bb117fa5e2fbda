/*
 * Keeps the local DocumentFolder table aligned with a list of ids. One method reads each folder's
 * id and modified time into a map keyed by the id as a string, through a raw query with typed
 * columns. The other deletes every folder whose id is not in a keep list.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.DocumentFolder;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentFolderHelper extends CMOBaseDaoImpl<DocumentFolder, Long> {

	private static CMOBaseDaoImpl instance;

	public static synchronized DocumentFolderHelper getInstance() {
		if (instance == null) {
			try {
				instance = new DocumentFolderHelper(HelperFactory.getHelper().getConnectionSource(), DocumentFolder.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot get Document Folder dao", e);
			}
		}

		return (DocumentFolderHelper) instance;
	}

	private DocumentFolderHelper(ConnectionSource connectionSource, Class<DocumentFolder> type) throws SQLException {
		super(connectionSource, type);
	}

	/**
	 * The column types make the id arrive as a String and turn the stored long time into a Date. A
	 * row with a null id or time closes the cursor and throws, so a partial map is never returned.
	 */
	public Map<String, Date> getAllDocumentFoldersModifiedDateTime() {

		GenericRawResults<Object[]> cursor;

		// Order must match the SELECT list in getAllDocumentFolderModifiedDateTimeQuery: id first,
		// then ModifiedDateTime.
		DataType[] columns = new DataType[]{
				DataType.STRING,
				DataType.DATE_LONG
		};


		try {
			cursor = queryRaw(getAllDocumentFolderModifiedDateTimeQuery(), columns);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get Documents modified date/time", e);
		}

		Map<String, Date> results = new HashMap<>();

		// A null cursor yields an empty map.
		if (cursor == null) return results;

		for (Object[] row : cursor) {

			if (row[0] == null || row[1] == null) {
				IOUtils.closeQuietly(cursor);
				throw new IllegalStateException("cannot get Documents modified date/time");
			}

			results.put(row[0].toString(), (Date) row[1]);
		}

		return results;
	}

	public void deleteFolders(List<Long> serverIdsToKeep) {
		DeleteBuilder<DocumentFolder, Long> deleteBuilder = deleteBuilder();
		try {
			// not().in keeps only the listed ids; for example, a keep list of [1, 4] over folders
			// 1 to 4 deletes folders 2 and 3.
			deleteBuilder.where().not().in("DocumentFolderID", serverIdsToKeep);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			throw new IllegalStateException("cannot delete DocumentFolder entries", e);
		}
	}

	/**
	 * Column order here is what the DataType array in getAllDocumentFoldersModifiedDateTime relies
	 * on.
	 */
	private String getAllDocumentFolderModifiedDateTimeQuery() {
		return "SELECT " +
				"DocumentFolderID" + ", " +
				"ModifiedDateTime" +
				" FROM " +
				"DocumentFolder";
	}
}
