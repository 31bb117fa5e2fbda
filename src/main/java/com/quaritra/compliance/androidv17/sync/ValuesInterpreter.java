/*
 * Converts only Date fields to and from JSON. writeValue formats a Date with ISO_FULL_DATE_FORMAT
 * and writes null for every other field type. readValue tries several formats in turn, sets the
 * first successful parse on the field, and skips values for other field types.
 */
package com.quaritra.compliance.androidv17.sync;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.json.Interpreter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import timber.log.Timber;

public class ValuesInterpreter implements Interpreter
{
    public static final String TAG = ValuesInterpreter.class.getSimpleName();

	@Override
	public <T> void writeValue(JsonWriter writer, T entity, Object value, Field field) throws IllegalAccessException, IOException
	{
		if (field.getType() == Date.class) {
			String dateValue = Constants.ISO_FULL_DATE_FORMAT.format((Date) value);
			writer.value(dateValue);
		} else {
			writer.nullValue();
		}
	}

	@Override
	public <T> boolean readValue(JsonReader reader, T entity, Field field) throws IllegalAccessException, IOException
	{
		boolean retVal = false; 
		
		// Returns true only when a date was parsed and assigned to the field.
		if (field.getType() == Date.class) {
			String dateValue = reader.nextString();

			if (dateValue != null) {
				// Tried in order, with the full-timestamp formats before the date-only ones, and
				// each with the time-zone form before the plain one. The first format that parses
				// wins.
				DateFormat[] supportedFormats = {Constants.ISO_FULL_DATE_FORMAT_TZ, Constants.ISO_FULL_DATE_FORMAT,
						Constants.ISO_DATE_FORMAT_TZ, Constants.ISO_DATE_FORMAT};
				Date date = null;
				for (DateFormat df : supportedFormats) {
					try {
						date = df.parse(dateValue);
					} catch (ParseException e) {
						// do nothing
					}
					
					if (date != null) {
						field.set(entity, date);
						retVal = true;
						break;
					}
				}
				
				// The string has already been consumed at this point, so an unparsable date leaves
				// the field unchanged and returns false.
				if (!retVal) {
					Timber.w(CmoApplication.TAG, "unable to parse the date: " + dateValue);
				}
			} else {
				reader.skipValue();
			}
		} else {
			// Non-Date fields are consumed and reported as unhandled by returning false.
			reader.skipValue();
		}
		
		return retVal;
	}
}
