/*
 * Provides the shared data-access object for QTemplateFindingCategory rows, with a query and a
 * bulk delete that both filter on the QTemplateID column. Both methods turn a SQLException into an
 * IllegalStateException rather than returning null.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateFindingCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QTemplateFindingCategoryHelper extends CMOBaseDaoImpl<QTemplateFindingCategory, Long> {
	private static CMOBaseDaoImpl instance;
	
	private QTemplateFindingCategoryHelper(ConnectionSource connectionSource, Class<QTemplateFindingCategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	/**
	 * Lazily creates the one helper under the class lock.
	 */
	public static synchronized QTemplateFindingCategoryHelper getInstance(){
		if(instance == null)
		{
			try
			{
				instance = new QTemplateFindingCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateFindingCategory.class );
			}
			catch(SQLException sqle)
			{
				throw new IllegalStateException("cannot create helper instance", sqle);
			}
		}
		return (QTemplateFindingCategoryHelper) instance;
	}

    /**
     * Package-private, so only the helpers in this package can call it. It returns every row whose
     * QTemplateID equals the id; no match gives an empty result.
     */
    List<QTemplateFindingCategory> getByQTemplateId(long qTemplateId) {
        try {
            return queryBuilder().where().eq("QTemplateID", qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query finding categories for template id", e);
        }
    }

    /**
     * Deletes all rows for one template in a single DELETE statement. If none match, the call
     * still succeeds, and the deleted-row count is discarded.
     */
    public void deleteByTemplate(long templateId) {
        DeleteBuilder<QTemplateFindingCategory, Long> deleteBuilder = this.deleteBuilder();
        try {
            // Without this where clause, the prepared delete would target the whole table.
            deleteBuilder.where().eq("QTemplateID", templateId);
            this.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateFindingCategory entries", e);
        }
    }
}
