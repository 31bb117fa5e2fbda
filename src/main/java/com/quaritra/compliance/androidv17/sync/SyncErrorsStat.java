/*
 * Collects schema mismatches found during one sync: fields missing per class, excess fields per
 * class, and entity names missing. It is held in one static instance made on demand and dropped by
 * onSyncFinished. printStat logs everything gathered since the instance was created.
 */
package com.quaritra.compliance.androidv17.sync;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class SyncErrorsStat {
    public static final String TAG = SyncErrorsStat.class.getSimpleName();

    /**
     * Null between syncs; getInstance recreates it empty.
     */
    private static SyncErrorsStat instance;
    private Map<Class, Set<String>> missingFields = new HashMap<>(); //key is a model class
    private Map<Class, Set<Field>> excessFields = new HashMap<>(); //key is a model class
    private Set<String> missingEntities = new HashSet<>(); //names of missing entities

    private SyncErrorsStat() {
    }

    /**
     * Creates the instance on first use after a reset, so fields registered before onSyncFinished
     * are gone afterwards.
     */
    public static SyncErrorsStat getInstance() {
        if (instance == null) {
            Timber.d("getInstance: created new instance");
            instance = new SyncErrorsStat();
        }
        return instance;
    }

    /**
     * Dropping the instance is how the stats are reset; nothing is printed here, so printStat must
     * run first to see this sync's data.
     */
    public static void onSyncFinished() {
        Timber.d("onSyncFinished: killed instance");
        instance = null;
    }

    /**
     * With no instance, it creates an empty one, so all three printers log nothing and never
     * dereference null.
     */
    public static void printStat() {
        if (instance == null) {
            Timber.e("printStat: syn errors stat object was not instantiated");
            getInstance();
        }
        printMissingFields();
        printExcessFields();
        printMissingEntities();
    }

    private static void printMissingFields() {
        for (Class classKey : instance.missingFields.keySet()) {
            // Classes registered with an empty set are skipped, so only classes with actual
            // mismatches are logged.
            if (instance.missingFields.get(classKey).isEmpty()) continue;
            Timber.d("printStat: missing fields for class:" + classKey.getSimpleName());
            Iterator<String> iterator = instance.missingFields.get(classKey).iterator();
            while (iterator.hasNext()) {
                Timber.d("printStat: \t" + iterator.next());
            }
        }
    }

    private static void printExcessFields() {
        for (Class classKey : instance.excessFields.keySet()) {
            if (instance.excessFields.get(classKey).isEmpty()) continue;
            Timber.d("printStat: excess fields for class:" + classKey.getSimpleName());
            Iterator<Field> iterator = instance.excessFields.get(classKey).iterator();
            while (iterator.hasNext()) {
                Timber.d("printStat: \t" + iterator.next().getName());
            }
        }
    }

    private static void printMissingEntities() {
        Iterator<String> iterator = instance.missingEntities.iterator();
        while (iterator.hasNext()) {
            Timber.d("printStat: missing entity " + iterator.next());
        }
    }

    /**
     * The set for a class is created on its first missing field, and duplicate names collapse into
     * one entry.
     */
    public void registerMissingField(Class targetClass, String fieldName) {
        Set<String> fieldNames = missingFields.get(targetClass);
        if (fieldNames == null) {
            fieldNames = new HashSet<>();
            missingFields.put(targetClass, fieldNames);
        }
        fieldNames.add(fieldName);
    }

    public void registerMissingEntity(String entityName) {
        missingEntities.add(entityName);
    }

    /**
     * Tests key presence only, so a class registered with an empty set still counts as checked.
     */
    public boolean hasExcessFieldsForClass(Class aClass) {
        return excessFields.containsKey(aClass);
    }

    /**
     * Stores the given set itself and replaces any set registered earlier for the class.
     */
    public void registerExcessFields(Class targetClass, Set<Field> fields) {
        excessFields.put(targetClass, fields);
    }
}
