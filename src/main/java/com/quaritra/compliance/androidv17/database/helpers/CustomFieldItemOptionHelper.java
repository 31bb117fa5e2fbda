/*
 * Gives shared DAO access to CustomFieldItemOption rows and answers whether a given option is set
 * for a custom field item. The public lookup takes the item's id and delegates to a private
 * overload that queries by CustomFieldItemID and OptionID together.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItemOption;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomFieldItemOptionHelper
		extends CMOBaseDaoImpl<CustomFieldItemOption, Long> {
	private static CMOBaseDaoImpl instance;

	/**
	 * Synchronized lazy creation of the single instance; a failed construction leaves the field
	 * null so the next call retries.
	 */
	public static synchronized CustomFieldItemOptionHelper getInstance() {
		if (instance == null) {
			try {
				instance = new CustomFieldItemOptionHelper(
						HelperFactory.getHelper().getConnectionSource(),
						CustomFieldItemOption.class);
			} catch (SQLException e) {
				throw new IllegalStateException(
						"cannot create helper instance", e);
			}
		}

		return (CustomFieldItemOptionHelper) instance;
	}

	private CustomFieldItemOptionHelper(ConnectionSource connectionSource,
			Class<CustomFieldItemOption> type) throws SQLException {
		super(connectionSource, type);
	}

	public boolean getByCustomFieldItemAndOption(CustomFieldItem customFieldItem,
	                                             int optionId) {
		return getByCustomFieldItemAndOption(customFieldItem.customFieldItemId, optionId);
	}

	/**
	 * Builds both eq clauses on one Where and joins them with and(...). It reads only the first
	 * matching row, so if several rows share an item and option, the database's row order decides
	 * which one is used.
	 */
	private boolean getByCustomFieldItemAndOption(long customFieldItemId,
	                                              int optionId) {
		CustomFieldItemOption ret;

		try {
			Where<CustomFieldItemOption, Long> where = this.queryBuilder().where();
			Where<CustomFieldItemOption, Long> whereItemId =
					where.eq("CustomFieldItemID",
							customFieldItemId);
			Where<CustomFieldItemOption, Long> whereOptionId =
					where.eq("OptionID", optionId);
			ret = where.and(whereItemId, whereOptionId).queryForFirst();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot query custom field item option", e);
		}

		// queryForFirst yields null when nothing matches, and a missing row counts as false, so
		// callers see an absent option and one stored as false alike.
		return ret != null && ret.value;
	}
}
