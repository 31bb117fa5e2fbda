package com.quaritra.compliance.androidv17.json;

import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.annotations.Mapper;
import com.quaritra.compliance.androidv17.sync.SyncErrorsStat;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * In comparison with Gson deserializer, stores additional statistics about deserialization process errors - what are the excess fields in json for class, what are missing fields in Json. Unlike Gson
 * Serializer, correctly works with NotNull fields. Works with Android via STREAM API (android.util.JsonReader).
 * Works with android.util.JsonWriter.
 * 
 */
public class JsonSerializer {

	private Interpreter interpreter;
	/**
	 * This state spans deserializeArray calls, so one instance should page through only one reader
	 * at a time.
	 */
	private boolean isArrayEnded = true;
	/**
	 * Scratch set for the object being read. It is rebuilt and then cleared for each object.
	 */
	Set<Field> dbModelEntityFields;

	private static final String TAG = JsonSerializer.class.getSimpleName();

	/**
	 * Page size for deserializeArray. For example, 60000 items come back as 25000, 25000 and
	 * 10000.
	 */
	public static final int MAX_ITEMS_IN_PARTIAL_JSON_ARRAY = 25000;

	/**
	 * Creates serializer with default interpreter
	 */
	public JsonSerializer() {
		this.interpreter = new DefaultInterpreter();
	}

	/**
	 * Creates serializer with custom interpreter
	 * 
	 * @param interpreter
	 *            handles non primitive objects
	 */
	public JsonSerializer(Interpreter interpreter) {
		if (interpreter == null)
			throw new NullPointerException("interpreter should not be null");
		this.interpreter = interpreter;
	}

	/**
	 * Serializes all items in the collection to JSON array. Each item in array contains only fields that annotated by {@link modelclass} annotation.
	 * 
	 * @param writer
	 * @param items
	 * @param clazz
	 *            items class tag
	 * @throws IllegalAccessException
	 * @throws IOException
	 */
	public <T> void serialize(JsonWriter writer, Collection<T> items, Class<T> clazz) throws IllegalAccessException, IOException {
		if (writer == null)
			throw new NullPointerException("writer is null");
		if (clazz == null)
			throw new NullPointerException("class is not specified");

		// A null or empty collection writes "[]", never JSON null.
		if (items == null) {
			writer.beginArray();
			writer.endArray();
			return;
		}
		if (items.isEmpty()) {
			writer.beginArray();
			writer.endArray();
			return;
		}

		Map<String, Field> map = Mapper.createFieldMap(clazz);

		writer.beginArray();
		for (T t : items) {
			serialize(writer, t, map);
		}
		writer.endArray();

	}

	/**
	 * Deserializes json array of object which were serialized by {@link serialize(JsonWriter writer, Collection<T> items, Class<T> clazz)} method. Json array must contains be enclosed in [ ].
	 * Deserialized objects will contain only fields that annotated by {@link modelclass} annotation.
	 * 
	 * @param reader
	 *            JsonReader, should be near array
	 * @param clazz
	 *            tag
	 * @return collection of deserialized objects
	 * @throws InstantiationException
	 *             class should have empty constructor
	 * @throws IllegalAccessException
	 * @throws IOException
	 *             if json JsonReader encounters I/O error
	 */
	public <T> Collection<T> deserialize(JsonReader reader, Class<T> clazz) throws InstantiationException, IllegalAccessException, IOException {

		checkReaderAndClass(reader, clazz);

		Map<String, Field> map = Mapper.createFieldMap(clazz);
		Map<Field, Boolean> notNullMap = Mapper.createNotNullMap(map.values());

		Collection<T> list = new ArrayList<T>();

		// An array, a single object or a JSON null are accepted. Any other token is left unread
		// and gives an empty list.
		if (reader.peek() == JsonToken.BEGIN_ARRAY) {
			reader.beginArray();
			Timber.d("deserializing objects of type " + clazz.getSimpleName() + " started");
			int count = 0;
			while (reader.hasNext()) {
				T t = deserializeObject(reader, clazz, map, notNullMap);
				list.add(t);
				count++;
				if (count % 500 == 0)
					Timber.d("deserialized " + count + " objects of type " + clazz.getSimpleName());
			}
			Timber.d("deserializing objects of type " + clazz.getSimpleName() + " finished");
			reader.endArray();
		} else if (reader.peek() == JsonToken.BEGIN_OBJECT) {
			T t = deserializeObject(reader, clazz, map, notNullMap);
			list.add(t);
		} else if (reader.peek() == JsonToken.NULL) {
			reader.skipValue();
		}

		return list;
	}

	/**
	 * Deserializes json array of object which were serialized by {@link serialize(JsonWriter writer, Collection<T> items, Class<T> clazz)} method in parts of at most
	 * {@link #MAX_ITEMS_IN_PARTIAL_JSON_ARRAY} objects. Deserialized objects will contain only fields that annotated by {@link modelclass} annotation.
	 * 
	 * @param reader
	 *            JsonReader, should be near array
	 * @param clazz
	 *            tag
	 * @return collection of deserialized objects
	 * @throws InstantiationException
	 *             class should have empty constructor
	 * @throws IllegalAccessException
	 * @throws IOException
	 *             if json JsonReader encounters I/O error
	 */
	public <T> Collection<T> deserializeArray(JsonReader reader, Class<T> clazz) throws IOException, InstantiationException, IllegalAccessException {

		checkReaderAndClass(reader, clazz);

		Map<String, Field> map = Mapper.createFieldMap(clazz);
		Map<Field, Boolean> notNullMap = Mapper.createNotNullMap(map.values());

		Collection<T> list = new ArrayList<T>();

		// Only the first call of a paging run opens the array; later calls go on from where the
		// last page stopped.
		if (isArrayEnded) {
			if (reader.peek() != JsonToken.BEGIN_ARRAY) {
				throw new IllegalStateException("reader is not near array");
			}
			reader.beginArray();
			isArrayEnded = false;
		}
		Timber.d("deserializing objects of type " + clazz.getSimpleName() + " started");
		int count = 0;
		while (reader.hasNext()) {
			T t = deserializeObject(reader, clazz, map, notNullMap);
			list.add(t);
			count++;
			if (count % 5000 == 0) {
				Timber.d("deserialized " + count + " objects of type " + clazz.getSimpleName());
			}
			// Returns a full page without closing the array. Call again until isArrayEnded() is
			// true. With exactly 50000 items the third call returns an empty list and closes the
			// array.
			if (count % MAX_ITEMS_IN_PARTIAL_JSON_ARRAY == 0) {
				return list;
			}
		}
		Timber.d("deserializing objects of type " + clazz.getSimpleName() + " finished");
		reader.endArray();
		isArrayEnded = true;
		return list;

	}

	private <T> void checkReaderAndClass(JsonReader reader, Class<T> clazz) {
		if (reader == null)
			throw new NullPointerException("writer is null");
		if (clazz == null)
			throw new NullPointerException("class is not specified");
	}

	private <T> void serialize(JsonWriter writer, T object, Map<String, Field> map) throws IllegalAccessException, IOException {
		writer.beginObject();
		Set<String> keys = map.keySet();
		// Names are written in the map's iteration order.
		for (String key : keys) {
			writer.name(key);
			Field field = map.get(key);
			writeValue(writer, object, field);
		}
		writer.endObject();
	}

	private <T> void writeValue(JsonWriter writer, T object, Field field) throws IllegalAccessException, IOException {
		if (field.getType() == byte.class) {
			writer.value(field.getByte(object));
		} else if (field.getType() == short.class) {
			writer.value(field.getShort(object));
		} else if (field.getType() == int.class) {
			writer.value(field.getInt(object));
		} else if (field.getType() == long.class) {
			writer.value(field.getLong(object));
		} else if (field.getType() == float.class) {
			writer.value(field.getFloat(object));
		} else if (field.getType() == double.class) {
			writer.value(field.getDouble(object));
		} else if (field.getType() == boolean.class) {
			writer.value(field.getBoolean(object));
		} else if (field.getType() == char.class) {
			writer.value(String.valueOf(field.getChar(object)));
		} else {
			// Boxed types, String and all other types go through a null check first.
			writeNullableValue(writer, object, field);
		}
	}

	private <T> void writeNullableValue(JsonWriter writer, T object, Field field) throws IllegalAccessException, IOException {
		// Needed so private reference-typed fields can be read.
		field.setAccessible(true);
		Object v = field.get(object);
		if (v == null) {
			writer.nullValue();
		} else {
			if (field.getType() == Byte.class) {
				writer.value((Byte) v);
			} else if (field.getType() == Short.class) {
				writer.value((Short) v);
			} else if (field.getType() == Integer.class) {
				writer.value((Integer) v);
			} else if (field.getType() == Long.class) {
				writer.value((Long) v);
			} else if (field.getType() == Float.class) {
				writer.value((Float) v);
			} else if (field.getType() == Double.class) {
				writer.value((Double) v);
			} else if (field.getType() == Boolean.class) {
				writer.value(((Boolean) v).booleanValue());
			} else if (field.getType() == Character.class) {
				writer.value(String.valueOf(((Character) v).charValue()));
			} else if (field.getType() == String.class) {
				writer.value((String) v);
			} else {
				// The value is never null here; null has already been written as JSON null.
				interpreter.writeValue(writer, object, v, field);
			}
		}

	}

	private <T> T deserializeObject(JsonReader reader, Class<T> clazz, Map<String, Field> map, Map<Field, Boolean> notNullMap) throws IllegalAccessException, InstantiationException, IOException {
		// Field-mismatch statistics are collected only until the class has excess fields recorded.
		// After that, objects of the class are read without tracking.
		boolean containsExcessFieldsForClass = SyncErrorsStat.getInstance().hasExcessFieldsForClass(clazz);
		reader.beginObject();
		// Needs a no-argument constructor reachable by newInstance.
		T t = clazz.newInstance();
		if (!containsExcessFieldsForClass)
			this.dbModelEntityFields = new HashSet<Field>(map.values());
		while (reader.hasNext()) {
			String key = reader.nextName();
			Field f = map.get(key);
			// Keys with no model field go to registerMissingField and are skipped, so the reader
			// stays on the next name.
			if (f == null) { // excess field of json objects, not exist in java
								// model
				SyncErrorsStat.getInstance().registerMissingField(clazz, key);
				reader.skipValue();
			} else {
				if (!containsExcessFieldsForClass)
					this.dbModelEntityFields.remove(f);
				boolean success = readValue(reader, t, clazz, f, notNullMap);
				if (!success)
					Timber.e("FAILED to read field named:'" + key + "' for class '" + clazz.getSimpleName() + "'. Possible reason: unsupported field type");
			}
		}

		// Model fields absent from the JSON go to registerExcessFields.
		if (!containsExcessFieldsForClass) {
			// only model fields absent in json left in dbModelEntityFields
			SyncErrorsStat.getInstance().registerExcessFields(clazz, this.dbModelEntityFields);
			this.dbModelEntityFields = null;
		}

		reader.endObject();
		return t;
	}

	private <T> boolean readValue(JsonReader reader, T object, Class<T> clazz, Field field, Map<Field, Boolean> notNullMap) throws IllegalAccessException, IOException {
		try {
			// notNullMap field should not be null
			if (notNullMap.get(field)) {
				if (reader.peek() == JsonToken.NULL) {
					// Thrown inside the try, so callers see it wrapped in the
					// IllegalStateException below.
					throw new NullPointerException("null value in not null field (class " + clazz.getName() + ", field " + field.getName() + ") ");
				}
				if (field.getType() == byte.class) {
					field.setByte(object, (byte) reader.nextInt());
				} else if (field.getType() == short.class) {
					field.setShort(object, (short) reader.nextInt());
				} else if (field.getType() == int.class) {
					// Read as double and truncated, so 3.7 becomes 3. The Integer branch uses
					// nextInt instead.
					field.setInt(object, (int) reader.nextDouble());
				} else if (field.getType() == long.class) {
					field.setLong(object, reader.nextLong());
				} else if (field.getType() == float.class) {
					field.setFloat(object, (float) reader.nextDouble());
				} else if (field.getType() == double.class) {
					field.setDouble(object, reader.nextDouble());
				} else if (field.getType() == boolean.class) {
					field.setBoolean(object, reader.nextBoolean());
				} else if (field.getType() == char.class) {
					// Only the first character is kept; an empty string throws and is wrapped
					// below.
					field.setChar(object, reader.nextString().charAt(0));
				} else if (field.getType() == String.class) {
					field.set(object, reader.nextString());
				} else {
					// A false result only gets logged by deserializeObject; reading goes on.
					return interpreter.readValue(reader, object, field);
				}
			} else { // nullable field
				if (reader.peek() == JsonToken.NULL) {
					// JSON null for a nullable field leaves the value set by the constructor.
					reader.skipValue();
				} else {
					if (field.getType() == Byte.class) {
						field.set(object, (byte) reader.nextInt());
					} else if (field.getType() == Short.class) {
						field.set(object, (short) reader.nextInt());
					} else if (field.getType() == Integer.class) {
						field.set(object, reader.nextInt());
					} else if (field.getType() == Long.class) {
						field.set(object, reader.nextLong());
					} else if (field.getType() == Float.class) {
						field.set(object, (float) reader.nextDouble());
					} else if (field.getType() == Double.class) {
						field.set(object, reader.nextDouble());
					} else if (field.getType() == Boolean.class) {
						field.set(object, reader.nextBoolean());
					} else if (field.getType() == Character.class) {
						char ch = reader.nextString().charAt(0);
						field.set(object, ch);
					} else if (field.getType() == String.class) {
						field.set(object, reader.nextString());
					} else {
						return interpreter.readValue(reader, object, field);
					}
				}
			}
		} catch (Exception e) {
			// Every failure while reading a field, including a not-null violation, ends up as
			// IllegalStateException naming the class and field.
			throw new IllegalStateException("an error occured while parsing JSon. Class: " + clazz.getSimpleName() + " Field: " + field.getName() + "  Reader: " + reader.toString(), e);
		}
		return true;
	}

	/**
	 * Writes other types with toString(). Reading skips the value and returns false, so such
	 * fields are written but never read back.
	 */
	public static class DefaultInterpreter implements Interpreter {

		@Override
		public <T> void writeValue(JsonWriter writer, T object, Object entityValue, Field field) throws IllegalAccessException, IOException {
			writer.value(entityValue.toString());
		}

		@Override
		public <T> boolean readValue(JsonReader reader, T object, Field field) throws IllegalAccessException, IOException {
			reader.skipValue();
			return false;
		}

	}

	public boolean isArrayEnded() {
		return isArrayEnded;
	}

}
