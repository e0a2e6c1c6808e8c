/*
 * A plain data holder for one version check result. UpdateUtils compares getNewVersion with the
 * installed version code and uses the force flag to decide whether the update dialog can be
 * cancelled. Its fields start at 0, false, null and null.
 */
package com.cydavio.library.bean;

/**
 * 版本检查结果：新版本号（versionCode）、是否强制更新、下载地址、更新说明
 */
public class VersionBean {

    private int newVersion;
    private boolean isForceUpdate;
    private String updateUrl;
    private String updateLog;

    public int getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.isForceUpdate = forceUpdate;
    }

    /**
     * This writes the same field as setForceUpdate, so either name sets the force flag.
     */
    public void setIsForceUpdate(boolean forceUpdate) {
        this.isForceUpdate = forceUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getUpdateLog() {
        return updateLog;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }
}
