package com.quaritra.compliance.androidv17.events;

/**
 * Custom event. This is used to notify about an object being inserted or deleted.
 */
public abstract class ObjectChangedEvent {

    private final Object value;
    /**
     * The class is passed separately, so it need not match value.getClass(). When value is null,
     * it is the only type information.
     */
    private final Class<?> cls;

    /**
     * Creates the event.
     * @param value the changed value.
     * @param cls the class of the changed value.
     */
    public ObjectChangedEvent(Object value, Class<?> cls) {
        this.value = value;
        this.cls = cls;
    }

    /**
     * Returns the class of the changed value.
     * @return the class
     */
    public Class<?> getCls() {
        return cls;
    }

    /**
     * Get the changed value.
     * @return the value
     */
    public Object getValue() {
        return value;
    }
}
