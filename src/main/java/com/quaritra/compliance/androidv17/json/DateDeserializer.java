/*
 * Turns a JSON string into a Date, first as a .NET "/Date(ms±offset)/" value and otherwise by
 * trying four ISO formats in turn, throwing IllegalStateException if none fits.
 */
package com.quaritra.compliance.androidv17.json;

import com.quaritra.compliance.androidv17.Constants;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		String jsonStr = json.getAsJsonPrimitive().getAsString();

		// .net format
		if (jsonStr.contains("Date")) {
			Pattern pattern = Pattern.compile("\\/(Date\\((-?\\d+)([+-].*)?\\))\\/");
			Matcher matcher = pattern.matcher(jsonStr);
			// Keeps only the millisecond group, so "/Date(1500000000000+0200)/" becomes
			// "1500000000000" and the offset is dropped; a string that contains "Date" but does
			// not match stays whole, and Long.valueOf then fails.
			String timeStr = matcher.replaceAll("$2");
			return new Date(Long.valueOf(timeStr));
		}

		DateFormat[] formats = new DateFormat[] { Constants.ISO_FULL_DATE_FORMAT_TZ, Constants.ISO_FULL_DATE_FORMAT, Constants.ISO_DATE_FORMAT_TZ,
				Constants.ISO_DATE_FORMAT, };

		Date date = null;

		// The first format whose parse succeeds wins, so the array order decides between formats
		// that accept the same text.
		for (DateFormat format : formats) {
			try {
				date = format.parse(jsonStr);
			} catch (ParseException ignore) {
			}
			if (date != null) {
				return date;
			}
		}

		Timber.w("unable to parse the date: %s", jsonStr);
		throw new IllegalStateException("cannot parse Date: " + jsonStr);
	}
}
