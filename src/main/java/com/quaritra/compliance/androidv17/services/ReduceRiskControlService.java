/*
 * Syncs local reduce-risk controls with the server's list, keyed by GUID string. Newer server
 * copies and unknown controls are queued for download. Stale local copies, and local controls the
 * server no longer lists, are deleted through deleteControlStructure. That method removes the
 * control's hyperlinks, custom fields and attachments before the control row, all in one
 * callBatchTasks call.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHyperlinkHelper;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.quaritra.compliance.androidv17.dto.reduceRiskControlModule.ReduceRiskControlItemRequest;
import com.quaritra.compliance.androidv17.dto.reduceRiskControlModule.ReduceRiskControlShortModel;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class ReduceRiskControlService { 
	
	/**
	 * Holds only static methods, so instances are not created.
	 */
	private ReduceRiskControlService() { } 
	 
	public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] items) { 
		Map<String, Date> map = new HashMap<String, Date>(); 
		 
		// Local controls keyed by GUID, with their last modified time.
		Map<String, Date> allControlsModifiedDateTime = ReduceRiskControlHelper.getInstance().getAllControlsModifiedDateTime();
		// Per the Map contract this key set is a view backed by the map, so removals below also
		// alter the map returned by the helper. After the loop it holds only controls the server
		// did not list.
		Set<String> oldGuidIds = allControlsModifiedDateTime.keySet();
		
		int i = 0;
		for (BaseShortModel m : items) {
			ReduceRiskControlShortModel tm = (ReduceRiskControlShortModel) m;
			Date date = allControlsModifiedDateTime.get(tm.reduceRiskControlId);
			
			// No local copy means the control is requested without deleting anything. If the
			// server time is newer (local 1000, server 2000), the old copy is removed first and
			// the control is requested again.
			if (date == null) {
				map.put(tm.reduceRiskControlId, tm.modifiedDateTime);
			} else if (date.getTime() < tm.modifiedDateTime.getTime()) {
				deleteControlStructure(tm.reduceRiskControlId);
				map.put(tm.reduceRiskControlId, tm.modifiedDateTime);
			}
			
			// Runs for every incoming control, so controls still on the server escape the cleanup
			// loop.
			oldGuidIds.remove(tm.reduceRiskControlId);
		}
		
		for (String guidId : oldGuidIds)
			deleteControlStructure(guidId);
		 
		// One request per distinct GUID queued, in the map's hash order.
		BaseItemRequest output[] = new BaseItemRequest[map.size()]; 
		i = 0; 
		for (String id: map.keySet()) { 
			output[i] = new ReduceRiskControlItemRequest(id);
			i++; 
		} 
		return output; 
	} 
	 
	/**
	 * Child rows go before the control row, all within one batch call.
	 */
	private static void deleteControlStructure(final String guidId) {
		try {
			ReduceRiskControlHelper.getInstance().callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					ReduceRiskControlHyperlinkHelper.getInstance().deleteByReduceRiskControl(guidId);
					ReduceRiskControlCustomFieldHelper.getInstance().deleteByControl(guidId);
					ReduceRiskControlAttachmentHelper.getInstance().deleteByReduceRiskControl(guidId);
					ReduceRiskControlHelper.getInstance().deleteById(guidId);
					 
					return null;
				}
			});
		} catch (SQLException e) {
			// The SQLException is rethrown unchecked, which aborts the sync filter that called it.
			throw new IllegalStateException("cannot delete control", e);
		}
	}
}
