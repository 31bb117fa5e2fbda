package com.quaritra.compliance.androidv17.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Writes a date in the .NET form "/Date(ms)/", epoch milliseconds, which DateDeserializer reads.
 */
public class DotNetDateSerializer implements JsonSerializer<Date> {
	@Override
	public JsonElement serialize(final Date date, final Type type, final JsonSerializationContext context) {
		return new JsonPrimitive("/Date(" + date.getTime() + ")/");
	}
}
