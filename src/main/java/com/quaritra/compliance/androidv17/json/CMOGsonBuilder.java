/*
 * Configures Gson so Date values are written in a chosen .NET or ISO style and read back by
 * DateDeserializer; setDateType records the choice, and build applies the fixed field rules and
 * creates the Gson.
 */
package com.quaritra.compliance.androidv17.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.Date;

public class CMOGsonBuilder {

	GsonBuilder builder = new GsonBuilder();

	DateSerializerTypes dateType;

	public static enum DateSerializerTypes {
		DOT_NET, ISO
	}

	public CMOGsonBuilder setDateType(DateSerializerTypes dateType) {
		builder.registerTypeAdapter(Date.class, new DateDeserializer());

		if (dateType == DateSerializerTypes.DOT_NET) {
			builder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
		} else if (dateType == DateSerializerTypes.ISO) {
			builder.registerTypeAdapter(Date.class, new ISODateSerializer());
		}
		this.dateType = dateType;
		return this;
	}

	public Gson build() {
		// Without a prior setDateType call, only the ISO writer is registered, with no
		// DateDeserializer.
		if (dateType == null) {
			builder.registerTypeAdapter(Date.class, new ISODateSerializer());
		}

		builder.disableHtmlEscaping();
		builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
		builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
		builder.serializeNulls();

		return builder.create();
	}

}
