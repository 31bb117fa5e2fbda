/*
 * Insertion variant of ObjectChangedEvent, passing value and class straight to it.
 */
package com.quaritra.compliance.androidv17.events;

public class ObjectInsertedEvent extends ObjectChangedEvent {

    public ObjectInsertedEvent(Object value, Class<?> cls) {
        super(value, cls);
    }
}
