/*
 * Refreshes a map of identifiable entities from a DataBundle, then stores a still-valid selection
 * back in the bundle. Subclasses supply the refresh, the selected id and the store.
 */
package com.quaritra.compliance.androidv17.utils;

import java.util.Map;

public abstract class Updater {

    public Map<?, ? extends Identifiable> update(DataBundle bundle, Identifiable defaultEntity) {
        final Map<?, ? extends Identifiable> entities = update(bundle);
        selectValidValue(bundle, defaultEntity, entities);
        return entities;
    }

    /**
     * Keeps the selected entity if its id is still in the map; otherwise stores defaultValue, or
     * null when there is no default.
     */
    private void selectValidValue(DataBundle bundle, Identifiable defaultValue, Map<?, ? extends Identifiable> entities) {
        Identifiable value = entities.get(getValueId(bundle));
        putValue(bundle, value != null || defaultValue == null ? value : defaultValue);
    }

    protected abstract Map<?, ? extends Identifiable> update(DataBundle bundle);

    protected abstract Object getValueId(DataBundle bundle);

    protected abstract void putValue(DataBundle bundle, Identifiable value);

}
