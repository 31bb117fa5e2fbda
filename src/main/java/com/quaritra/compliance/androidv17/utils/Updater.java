package com.quaritra.compliance.androidv17.utils;

import java.util.Map;

public abstract class Updater {

    /**
     * Refreshes the entities, then stores the one whose id getValueId returns; if it is absent,
     * defaultEntity is stored instead, and if that is also null, null is stored.
     */
    public Map<?, ? extends Identifiable> update(DataBundle event, Identifiable defaultEntity) {
        final Map<?, ? extends Identifiable> entities = update(event);
        selectValidValue(event, defaultEntity, entities);
        return entities;
    }

    private void selectValidValue(DataBundle event, Identifiable defaultValue, Map<?, ? extends Identifiable> entities) {
        Identifiable value = entities.get(getValueId(event));
        putValue(event, value != null || defaultValue == null ? value : defaultValue);
    }

    protected abstract Map<?, ? extends Identifiable> update(DataBundle event);

    protected abstract Object getValueId(DataBundle event);

    protected abstract void putValue(DataBundle event, Identifiable value);

}
