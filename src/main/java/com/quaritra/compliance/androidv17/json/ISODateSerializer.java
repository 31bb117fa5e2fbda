/*
 * Writes each Date as a JSON string with ISO_FULL_DATE_FORMAT, the format DateDeserializer tries
 * first, so output written here can be read back by it.
 */
package com.quaritra.compliance.androidv17.json;

import com.quaritra.compliance.androidv17.Constants;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.Date;

public class ISODateSerializer implements com.google.gson.JsonSerializer<Date> {
	@Override
	public JsonElement serialize(final Date date, final Type type, final JsonSerializationContext jsonSerializationContext) {
		DateFormat dateFormat = Constants.ISO_FULL_DATE_FORMAT;
		JsonPrimitive jsonPrimitive = new JsonPrimitive(dateFormat.format(date));
		return jsonPrimitive;
	}
}
