/*
 * Resolves ActionStatus rows by ActionStatusID, either singly or for a set of workflow steps,
 * through one shared ORMLite DAO built lazily by getInstance. getByActionWorkflowStepList gathers
 * each step's actionStatusId and runs a single IN query. Query failures are rethrown as
 * IllegalStateException rather than turned into null or empty results.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionStatus;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStep;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ActionStatusHelper extends CMOBaseDaoImpl<ActionStatus, Long> {
	
	// singleton for guaranteeing only one instance
	private static CMOBaseDaoImpl instance;	
		
	/**
	 * Synchronized so concurrent first calls share one DAO; a constructor failure leaves instance
	 * null for a later retry.
	 */
	public static synchronized ActionStatusHelper getInstance() {
		
		if(instance == null) {
			try {
				instance =  new ActionStatusHelper(HelperFactory.getHelper().
					getConnectionSource(), ActionStatus.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create DAO", e);
			}
		}
		
		return (ActionStatusHelper)instance;
	}
	
	// private constructor for singleton assignment
	private ActionStatusHelper(ConnectionSource connectionSource, 
		Class<ActionStatus> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		
	}

	/**
	 * For steps with status IDs 3, 5 and 3 the query becomes ActionStatusID IN (3, 5, 3), so each
	 * matching status comes back once and the order follows the database, not the step list.
	 */
	public List<ActionStatus> getByActionWorkflowStepList(List<ActionWorkflowStep> actionWorkflowSteps)
	{
		List<ActionStatus> result;

		List<Long> ids = new ArrayList<Long>();
		for (ActionWorkflowStep step : actionWorkflowSteps)
		{
			ids.add(step.actionStatusId);
		}

		try {
			result = queryBuilder().where().in("ActionStatusID", ids).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get ActionStatus entries", e);
		}

		return result;
	}

	public ActionStatus getOverdueStatus(long actionStatusId) {
		try {
			// Yields the first row with this ID, or null when none exists.
			return queryBuilder().where().eq("ActionStatusID", actionStatusId).queryForFirst();
		} catch (SQLException e) {
			// Errors are printed and rethrown, so a query failure is not mistaken for a missing status.
			e.printStackTrace();

			throw new IllegalStateException("cannot get overdue ActionStatus", e);
		}
	}

	List<ActionStatus> getByActionStatusId(long actionStatusId)
	{
		try {
			// The single ID is passed as the only IN argument, which matches the same rows as an
			// equality test on ActionStatusID.
			return queryBuilder().where().in("ActionStatusID", actionStatusId).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get ActionStatus entries by ActionStatusId", e);
		}
	}

}
