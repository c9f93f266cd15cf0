/*
 * Wraps the Play Install Referrer client. connect starts an asynchronous connection, and the
 * callback records success in connected and forwards it to the listener. fetchReferrerParams then
 * reads the referrer string, URL-decodes it and hands it to the supplied parser. connected gates
 * both fetching and disconnecting, so fetch returns an empty map until onConnectionFinished has
 * reported true.
 */
package com.eltenix.core.logic.referrer;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.eltenix.core.data.consts.ReferralProperty;
import com.eltenix.core.utils.log.CoreLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class InstallReferrerManager {
    /**
     * Written from the client's callbacks and read by the other methods.
     */
    private boolean connected = false;
    private InstallReferrerClient client;
    private ReferralParser parser;

    public InstallReferrerManager(Context context, ReferralParser parser) {
        client = InstallReferrerClient.newBuilder(context).build();
        this.parser = parser;
    }

    public void connect(final InstallReferrerListener listener) {
        // Does nothing while already connected, so repeated calls start only one connection.
        if (client == null || connected) return;

        try {
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    // Response codes other than the three handled leave connected unchanged, yet
                    // the listener is still told its current value.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            connected = true;
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            connected = false;
                            break;
                    }

                    if (listener != null)
                        listener.onConnectionFinished(connected);
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    connected = false;
                    if (listener != null)
                        listener.onInstallReferrerServiceDisconnected();
                }
            });
        } catch (Exception e) {
            CoreLog.e("ElteNix", e.toString());
        }
    }

    public void disconnect() {
        if (client != null && connected) {
            client.endConnection();
            connected = false;
        }
        CoreLog.d("ElteNix", "Referrer client end connection");
    }

    /**
     * Returns an empty map when not connected or when decoding fails; a RemoteException from the
     * client passes to the caller.
     */
    public HashMap<ReferralProperty, String> fetchReferrerParams() throws RemoteException {
        HashMap<ReferralProperty, String> params = new HashMap<ReferralProperty, String>();

        if (client != null && connected) {
            ReferrerDetails details = client.getInstallReferrer();
            String referrerString = details.getInstallReferrer();
            try {
                // Decoding turns percent-escapes such as %3D back into characters, so the parser
                // receives plain text.
                referrerString = URLDecoder.decode(referrerString, "UTF-8");
                params.putAll(parser.parseReferrer(referrerString));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                CoreLog.e("ElteNix", "Could not decode a parameter into UTF-8");
            }
        } else if (!connected) {
            CoreLog.e("ElteNix", "Referrer client is not connected");
        } else {
            CoreLog.e("ElteNix", "Referrer client was not built");
        }

        return params;
    }
}
