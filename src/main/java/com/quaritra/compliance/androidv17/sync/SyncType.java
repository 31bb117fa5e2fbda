/*
 * Defines the four kinds of sync. Each kind maps to an ordered, unmodifiable list of modules and
 * to a worker. modules() builds a new list on every call, and SyncTask uses its size as the
 * progress dialog's maximum. DOCS uses the same InitSyncWorker as INIT, while FULL and QUICK share
 * QuickSyncWorker, which is given its own type.
 */
package com.quaritra.compliance.androidv17.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum SyncType
{
	INIT,
	FULL,
	QUICK,
	DOCS;

	public List<SyncModule> modules()
	{
		// A new list is built on each call. The default branch is reachable only if a constant is
		// added without a case.
		switch (this) {
		case INIT:
			return createInitList();
		case FULL:
			return createFullList();
		case QUICK:
			return createQuickList();
		case DOCS:
			return createDocsList();
		default:
			throw new IllegalArgumentException(name() + " not implemented");
		}
	}

	public Worker createWorker()
	{
		switch (this) {
		case INIT:
			return new InitSyncWorker();
		case FULL:
			return new QuickSyncWorker(FULL);
		case QUICK:
			return new QuickSyncWorker(QUICK);
		case DOCS:
			return new InitSyncWorker();
		default:
			throw new IllegalArgumentException(name() + " not implemented");
		}
	}

	/**
	 * INIT lists 15 modules and is the only list with GROUPS. QTEMPLATE_MISSING comes after
	 * FINDINGS here, unlike in FULL.
	 */
	private List<SyncModule> createInitList() 
	{
		List<SyncModule> list = new ArrayList<SyncModule>();
		list.add(SyncModule.SETTINGS);
		list.add(SyncModule.GROUPS);
		list.add(SyncModule.DICTIONARY);
		list.add(SyncModule.QTEMPLATE);
		list.add(SyncModule.AUDITEE);
		list.add(SyncModule.AUDIT);
		list.add(SyncModule.ACTION);
		list.add(SyncModule.FINDINGS);
		list.add(SyncModule.QTEMPLATE_MISSING);
		list.add(SyncModule.REDUCE_RISK_CONTROL);
		list.add(SyncModule.DOCUMENT);
		list.add(SyncModule.DOCUMENT_FOLDER);
		list.add(SyncModule.BULLETIN);
		list.add(SyncModule.COMPETENCE);
		list.add(SyncModule.OBLIGATION);
		
		return Collections.unmodifiableList(list);
	}
	
	/**
	 * FULL lists 14 modules; it is the INIT set without GROUPS, and QTEMPLATE_MISSING sits right
	 * after QTEMPLATE.
	 */
	private List<SyncModule> createFullList()
	{
		List<SyncModule> list = new ArrayList<SyncModule>();
		list.add(SyncModule.SETTINGS);
		list.add(SyncModule.DICTIONARY);
		list.add(SyncModule.QTEMPLATE);
		list.add(SyncModule.QTEMPLATE_MISSING);
		list.add(SyncModule.AUDITEE);
		list.add(SyncModule.AUDIT);
		list.add(SyncModule.ACTION);
		list.add(SyncModule.FINDINGS);
		list.add(SyncModule.REDUCE_RISK_CONTROL);
		list.add(SyncModule.DOCUMENT);
		list.add(SyncModule.DOCUMENT_FOLDER);
		list.add(SyncModule.COMPETENCE);
		list.add(SyncModule.BULLETIN);
		list.add(SyncModule.OBLIGATION);

		return Collections.unmodifiableList(list);
	}
	
	/**
	 * QUICK lists 6 modules and leaves out settings, dictionary, templates, documents and groups.
	 */
	private List<SyncModule> createQuickList()
	{
		List<SyncModule> list = new ArrayList<SyncModule>();

		list.add(SyncModule.AUDIT);
		list.add(SyncModule.FINDINGS);
		list.add(SyncModule.ACTION);
		list.add(SyncModule.QTEMPLATE_MISSING);
		list.add(SyncModule.REDUCE_RISK_CONTROL);
		list.add(SyncModule.BULLETIN);
		
		return Collections.unmodifiableList(list);
	}
	
	/**
	 * DOCS lists only the 2 document modules.
	 */
	private List<SyncModule> createDocsList() 
	{
		List<SyncModule> list = new ArrayList<SyncModule>();
		list.add(SyncModule.DOCUMENT);
		list.add(SyncModule.DOCUMENT_FOLDER);
		
		return Collections.unmodifiableList(list);
	}
}
