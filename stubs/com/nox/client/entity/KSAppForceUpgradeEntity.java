package com.nox.client.entity;

/**
 * Stand-in for the vendor client library's upgrade entity: a new version of the game, forced or not.
 */
public class KSAppForceUpgradeEntity extends KSBaseEntity {
    public static final Integer TYPE_FORCE_UPGRADE = 1;

    private Integer forceUpgrade;
    private Integer versionCode;
    private String versionName;
    private String versionNotes;

    public Integer getForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(Integer forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionNotes() {
        return versionNotes;
    }

    public void setVersionNotes(String versionNotes) {
        this.versionNotes = versionNotes;
    }
}
