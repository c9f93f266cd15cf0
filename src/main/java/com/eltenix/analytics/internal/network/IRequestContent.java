package com.eltenix.analytics.internal.network;

import java.util.Map;

/**
 * A request's body and headers. Java, so Kotlin callers may read the getters as properties
 * (content.base64Headers) or call them (requestContent.isEmpty()).
 */
public interface IRequestContent {
    /** Headers as sent, identifier values Base64-encoded. */
    Map<String, String> getBase64Headers();

    /** The body bytes. */
    byte[] getContent();

    /** Headers before encoding. */
    Map<String, String> getHeader();

    /** True when there is no body to send. */
    boolean isEmpty();
}
