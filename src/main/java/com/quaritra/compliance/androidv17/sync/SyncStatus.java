/*
 * Sync outcome stored as a numeric id: -1 for unknown, 0 for success and 1 for failure.
 */
package com.quaritra.compliance.androidv17.sync;

public enum SyncStatus {
    UNKNOWN(-1), SUCCESS(0), FAILURE(1);

    private int id;

    private SyncStatus(int id) {
        this.id = id;
    }

    /**
     * Linear search over the three values; any other id, such as 2, throws
     * IllegalArgumentException.
     */
    public static SyncStatus fromId(int id) {
        for (SyncStatus status : SyncStatus.values()) {
            if (id == status.id) {
                return status;
            }
        }
        throw new IllegalArgumentException("unknown status");
    }

    public int getId() {
        return id;
    }
}
