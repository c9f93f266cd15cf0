/*
 * The old SDK's single client; it holds the users' storages.
 */
package com.eltenix.core.logic;

import com.eltenix.core.logic.storage.UsersStorages;

public final class SDKClient {
    private static final SDKClient instance = new SDKClient();

    private final UsersStorages usersStorages = new UsersStorages();

    private SDKClient() {}

    public static SDKClient getInstance() {
        return instance;
    }

    public UsersStorages getUsersStorages() {
        return usersStorages;
    }
}
