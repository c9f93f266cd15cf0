package com.eltenix.core.utils.encoding;

import com.eltenix.core.utils.log.CoreLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringEncoder {
    private StringEncoder() {}

    /**
     * URL-encodes text in the given charset, for example "level 1" becomes "level+1". An unknown
     * charset is logged and the text is returned as it is.
     */
    public static String encode(String text, String charset) {
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            CoreLog.e("ElteNix", "Unsupported charset " + charset);
            return text;
        }
    }
}
