/*
 * The stored data of the SDK's user: one DataStorage for the active (anonymous) user.
 */
package com.eltenix.core.logic.storage;

public class UsersStorages {
    private DataStorage dataStorage;

    /**
     * The active user's storage, created on first use.
     */
    public synchronized DataStorage getDataStorage() {
        if (dataStorage == null) {
            dataStorage = new DataStorage("");
        }
        return dataStorage;
    }
}
