/*
 * Fixed values shared across the SDK, here the script bridge's host list.
 */
package com.telvovex.sdk.config;

public class Constants {

    /**
     * Hosts, as "host" or "host:port", whose pages may use the SDK's script bridge.
     */
    public static final String[] ALLOWED_HOSTS = {"passport.vendor.example", "app.vendor.example"};
}
