/*
 * Reduces a URL to the scheme, host and port part that web cookies are set for.
 */
package com.telvovex.sdk.common.ui.support;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    /**
     * Gives the origin (scheme, host and port) that a cookie for the URL belongs to; a URL that
     * can't be parsed comes back unchanged.
     */
    public static String resolve(String url) {
        try {
            URL parsed = new URL(url);
            // getPort returns -1 when the URL names no port, so none is added; a URL with
            // ":8080/path" keeps ":8080" and loses the path.
            String port = parsed.getPort() == -1 ? "" : ":" + parsed.getPort();
            return parsed.getProtocol() + "://" + parsed.getHost() + port;
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
