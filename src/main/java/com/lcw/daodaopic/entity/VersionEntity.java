package com.lcw.daodaopic.entity;

/**
 * The newest version of the app (the PARAMS_KEY_VERSION parameter): its version code, what is
 * new, where to download it (direct, Lanzou, backup) and whether the update may be skipped.
 */
public class VersionEntity {

    /**
     * An update is offered when this is greater than the installed app's version code.
     */
    private int versionCode;
    private String versionContent;
    private String apkUrl;
    /**
     * This keeps the parameter's key name; renaming it stops it being read.
     */
    private String lanzous;
    private String backupUrl;
    /**
     * False means the update dialog must not be skippable.
     */
    private boolean cancelable;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getLanzous() {
        return lanzous;
    }

    public String getBackupUrl() {
        return backupUrl;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
