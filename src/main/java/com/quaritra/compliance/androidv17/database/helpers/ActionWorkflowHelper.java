/*
 * Looks up an ActionWorkflow by ActionWorkflowID and hands back its default action status ID,
 * through one lazily built DAO shared by all callers.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflow;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import timber.log.Timber;

public class ActionWorkflowHelper extends CMOBaseDaoImpl<ActionWorkflow, String> {
	// singleton for guaranteeing only one instance
	private static CMOBaseDaoImpl instance;

	/**
	 * Synchronized so concurrent first calls build just one DAO.
	 */
	public static synchronized ActionWorkflowHelper getInstance() {

		if(instance == null) {
			try {
				instance =  new ActionWorkflowHelper(HelperFactory.getHelper().
						getConnectionSource(), ActionWorkflow.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create DAO", e);
			}
		}

		return (ActionWorkflowHelper)instance;
	}

	// private constructor for singleton assignment
	private ActionWorkflowHelper(ConnectionSource connectionSource,
			Class<ActionWorkflow> dataClass) throws SQLException {
		super(connectionSource, dataClass);

	}

	/**
	 * Falls back to 1 both when no workflow has this ID and when the query throws; the exception
	 * is printed and logged through Timber, never rethrown.
	 */
	public long getDefaultActionStatusId(String workflowId) {
		try {
			ActionWorkflow workflow = queryBuilder().where().eq("ActionWorkflowID", workflowId).queryForFirst();
			if (workflow == null) {
				return 1;
			}
			return workflow.defaultActionStatusId;
		} catch (SQLException e) {
			e.printStackTrace();
			Timber.e(e);

			return 1;
		}
	}
}
