/*
 * The Builder records main adapters in order and maps every registered adapter to a list of its
 * direct dependents. updateAdapters widens the requested adapters with their direct dependents
 * only, not deeper levels, and runs update() on each in insertion order on the background
 * executor. When that task finishes, every adapter is notified and the listener is called on the
 * main-thread executor. updateDependentAdapters follows the same path but leaves out the adapter
 * it is given.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * We can manage all of the adapters with one mecanism:
 * Collecting the adapters and updating them together.
 * <p>
 * There is two type of adapters:
 * 1- independent ones
 * 2- dependent ones
 * <p>
 * Independent adapters can be updated independently.
 * In opposite, dependent ones must be updated when the source ones are updated.
 * <p>
 */

public class ChainedAdapters {
    public static final String TAG = ChainedAdapters.class.getSimpleName();

    private final List<ChainedBaseAdapter> mainAdapters = new ArrayList<>();
    /**
     * Every adapter added through the Builder has an entry here, even an empty list. The
     * requireNonNull calls therefore throw for any adapter that was never registered.
     */
    private final LinkedHashMap<ChainedBaseAdapter, List<ChainedBaseAdapter>> adapters =
            new LinkedHashMap<>();
    private OnAdaptersUpdatedListener listener;

    private ChainedAdapters() {
    }

    /**
     * Update the specified adapters and their dependent adapters.
     *
     * @param adapters to update. If empty, update the main adapters.
     */
    public void updateAdapters(ChainedBaseAdapter... adapters) {
        if (adapters.length == 0) {
            // With categories feeding classes, updateAdapters() updates categories and then
            // classes, while updateAdapters(classes) updates classes alone, since its list of
            // dependents is empty.
            adapters = this.mainAdapters.toArray(new ChainedBaseAdapter[mainAdapters.size()]);
        }
        final ListeningExecutorService backgroundExecutor =
                CmoApplication.getInstance().getBackgroundExecutor();
        final LinkedHashSet<ChainedBaseAdapter> adaptersSet = mergeAdapters(adapters);
        // The completion listener runs on the background executor and then hands off to the main
        // thread, because notifyDataSetChanged must run there.
        backgroundExecutor.submit(new UpdateAdapterRunnable(adaptersSet))
                .addListener(new AdapterUpdatedRunnable(adaptersSet), backgroundExecutor);
    }

    /**
     * Update dependent adapters of the adapter
     * @param adapter specified
     */
    public void updateDependentAdapters(ChainedBaseAdapter adapter) {
        final ListeningExecutorService backgroundExecutor =
                CmoApplication.getInstance().getBackgroundExecutor();
        final LinkedHashSet<ChainedBaseAdapter> adaptersSet = new LinkedHashSet<>(
                Objects.requireNonNull(this.adapters.get(adapter)));
        backgroundExecutor.submit(new UpdateAdapterRunnable(adaptersSet))
                .addListener(new AdapterUpdatedRunnable(adaptersSet), backgroundExecutor);
    }

    private LinkedHashSet<ChainedBaseAdapter> mergeAdapters(ChainedBaseAdapter[] adapters) {
        // The LinkedHashSet keeps the requested order and drops repeats, so an adapter that is
        // both requested and a dependent is updated once.
        final LinkedHashSet<ChainedBaseAdapter> adaptersSet = new LinkedHashSet<>(Arrays.asList(adapters));

        for (ChainedBaseAdapter adapter : adapters) {
            adaptersSet.addAll(Objects.requireNonNull(this.adapters.get(adapter)));
        }
        return adaptersSet;
    }

    public interface OnAdaptersUpdatedListener {
        void onAdaptersUpdated();
    }

    private class UpdateAdapterRunnable implements Runnable {
        private final LinkedHashSet<ChainedBaseAdapter> adapters;

        UpdateAdapterRunnable(LinkedHashSet<ChainedBaseAdapter> adapters) {
            this.adapters = adapters;
        }

        @Override
        public void run() {
            for (ChainedBaseAdapter adapter : this.adapters) {
                // Each update is caught on its own, so one failing adapter does not stop the rest,
                // and the future still completes, which means notification and the listener still
                // run.
                try {
                    adapter.update();
                } catch (Exception e) {
                    Timber.e("ERROR  ", e);
                    e.printStackTrace();
                }
            }
        }
    }

    private class AdapterUpdatedRunnable implements Runnable {
        private final LinkedHashSet<ChainedBaseAdapter> adapters;

        AdapterUpdatedRunnable(LinkedHashSet<ChainedBaseAdapter> adapters) {
            this.adapters = adapters;
        }

        @Override
        public void run() {
            CmoApplication.getInstance().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (ChainedBaseAdapter adapter : adapters) {
                        adapter.notifyDataSetChanged();
                    }
                    if (listener != null) {
                        listener.onAdaptersUpdated();
                    }
                }
            });
        }
    }

    public static class Builder {
        private ChainedAdapters chainedAdapters = new ChainedAdapters();

        /**
         * Add independent adapter
         *
         * @param adapter independent adapter
         * @return this
         */
        public Builder addMainAdapter(ChainedBaseAdapter adapter) {
            if (adapter == null) {
                throw new NullPointerException("specify the adapter");
            }
            chainedAdapters.mainAdapters.add(adapter);
            putNewAdapter(adapter);

            return this;
        }

        /**
         * Add dependent adapter
         *
         * @param adapter adapter
         * @param parent  specified
         * @return this
         */
        public Builder addDependentAdapter(ChainedBaseAdapter adapter, ChainedBaseAdapter parent) {
            if (adapter == null) {
                throw new NullPointerException("specify the adapter");
            }
            if (parent == null) {
                throw new NullPointerException("specify the parent adapter");
            }
            // A parent must be registered before its dependents, so main adapters have to be added
            // first.
            if (!chainedAdapters.adapters.containsKey(parent)) {
                throw new IllegalArgumentException("the parent does not exist in current context");
            }
            // An adapter that is already registered keeps its own list of dependents. Adding the
            // same pair twice puts a duplicate in the list, but mergeAdapters removes it.
            if (!chainedAdapters.adapters.containsKey(adapter)) {
                putNewAdapter(adapter);
            }
            Objects.requireNonNull(chainedAdapters.adapters.get(parent)).add(adapter);

            return this;
        }

        public Builder setOnAdaptersUpdatedListener(OnAdaptersUpdatedListener listener) {
            chainedAdapters.listener = listener;
            return this;
        }

        public ChainedAdapters build() {
            return chainedAdapters;
        }

        private void putNewAdapter(ChainedBaseAdapter adapter) {
            chainedAdapters.adapters.put(adapter, new ArrayList<>());
        }
    }
}
