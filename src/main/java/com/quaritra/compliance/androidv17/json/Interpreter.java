/*
 * Handles fields whose types JsonSerializer does not write or read itself; readValue returns false
 * when no value was set, which the serializer logs.
 */
package com.quaritra.compliance.androidv17.json;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;

public interface Interpreter {

	<T> void writeValue(JsonWriter writer, T object, Object entityValue, Field field) throws IllegalAccessException, IOException;

	<T> boolean readValue(JsonReader reader, T object, Field field) throws IllegalAccessException, IOException;
}
