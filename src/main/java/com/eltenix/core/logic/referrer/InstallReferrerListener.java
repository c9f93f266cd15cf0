/*
 * Callbacks reporting the outcome of a referrer service connection and its later loss.
 */
package com.eltenix.core.logic.referrer;

public interface InstallReferrerListener {
    public void onInstallReferrerServiceDisconnected();
    public void onConnectionFinished(boolean start);
}
