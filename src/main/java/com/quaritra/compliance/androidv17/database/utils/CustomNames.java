/*
 * Supplies display labels for a fixed set of terms, each carrying a distinct numeric id. Names
 * registered through put go into one static map shared by all constants, and toString prefers a
 * registered name over a label built from the constant's own name.
 */
package com.quaritra.compliance.androidv17.database.utils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public enum CustomNames {
	AUDITEE(1),
	AUDITEE_SHORT(-1),
	AUDITOR(2),
	AUDITOR_SHORT(-2),
	ACTION(3),
	ACTION_SHORT(-3),
	DEFAULT_ACTION(4),
	DEFAULT_ACTION_SHORT(-4),
	AUDIT_TITLE(5),
	AUDIT_TITLE_SHORT(-5),
	FORM_NAME(6),
	FORM_NAME_SHORT(-6),
	GROUP(8),
	GROUP_SHORT(-8),
	INDUCTION(9),
	INDUCTION_SHORT(-9),
	SALES(10),
	SALES_SHORT(-10),
	ACTION_CATEGORY(11),
	ACTION_CATEGORY_SHORT(-11),
	AUDITEE_TYPE(12),
	AUDITEE_TYPE_SHORT(-12),
	GROUP_LEVEL_0(13),
	GROUP_LEVEL_1(14),
	GROUP_LEVEL_2(15),
	GROUP_LEVEL_3(16),
	GROUP_LEVEL_4(17),
	GROUP_LEVEL_5(18),
	FINDING(24),
	OBLIGATION(38),
	AUTHORITY(39),
	TRAINING(40),
	LICENSE(41),
	CONTROL(48),
	DOCUMENT(90),
	INTRINSIC_RISK(55),
	TARGET_RISK(56),
	RESIDUAL_RISK(26),
	CONFIDENTIAL(47),
	AUDIT(54),
	EVENT_DATE(37),
	EVENT_DUE_DATE(35),
	REFERENCE(81),
	CONTROL_CATEGORY(86)
	;

	/**
	 * Keyed by the constants' ids, so put(-5, ...) changes only AUDIT_TITLE_SHORT while put(5,
	 * ...) changes only AUDIT_TITLE.
	 */
	private static Map<Long, String> names = new HashMap<>();

	private long id;
	CustomNames(int id){
		this.id = id;
	}

	public static void put(long id, String name){
		names.put(id, name);
	}

	@NonNull
	@Override
	public String toString() {
		for (CustomNames t : values()){
			if (t.id == this.id){
				if (names.containsKey(this.id)){
					return Objects.requireNonNull(names.get(this.id));
				}
				// Keeps the first character and lowercases the rest with the default locale, e.g.
				// AUDIT_TITLE becomes "Audit_title".
				return t.name().substring(0, 1) + t.name().substring(1).toLowerCase(Locale.getDefault());
			}
		}
		throw new IllegalArgumentException();
	}

}
