/*
 * Immutable record of the app's identity, set once in the constructor and read through the
 * getters.
 */
package com.telvovex.sdk.config.entity;

/**
 * The game the SDK runs in: the vendor's app id and the installed package's version.
 */
public class AppInfo {
    private final String appId;
    private final String packageName;
    private final String versionName;
    /**
     * versionCode is the package's integer version; versionName is its display string.
     */
    private final int versionCode;

    public AppInfo(String appId, String packageName, String versionName, int versionCode) {
        this.appId = appId;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
