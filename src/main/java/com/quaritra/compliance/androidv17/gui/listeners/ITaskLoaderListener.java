package com.quaritra.compliance.androidv17.gui.listeners;

/**
 * Interface for task loading callbacks
 */
public interface ITaskLoaderListener {
    /**
     * Called when loading task is finished
     *
     * @param data returned object data from task when it has finished
     */
    void onLoadFinished(Object data);

    /**
     * Called when loading task is cancelled
     */
    void onCancelLoad();
}
