/*
 * Deletion variant of ObjectChangedEvent; adds nothing beyond its distinct type.
 */
package com.quaritra.compliance.androidv17.events;

public class ObjectDeletedEvent extends ObjectChangedEvent {

    public ObjectDeletedEvent(Object value, Class<?> cls) {
        super(value, cls);
    }
}
