/*
 * Plain holder for the details of an available app update: new version, download link,
 * description, platform, and two integer switches for the popup and forced upgrade. It does no
 * parsing of its own, so a caller fills it through the setters.
 */
package com.ixvavan.readbook.bean;

public class UpdateAppInfo {
    private String newSystemVersion;
    private String downloadUrl;
    private String description;
    private String appPlatform;
    /**
     * Kept as int rather than boolean, so the meaning of each value is set by the code that writes
     * and reads it.
     */
    private int isPopup;
    private int forceUpgrade;

    public String getNewSystemVersion() {
        return newSystemVersion;
    }

    public void setNewSystemVersion(String newSystemVersion) {
        this.newSystemVersion = newSystemVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public int getIsPopup() {
        return isPopup;
    }

    public void setIsPopup(int isPopup) {
        this.isPopup = isPopup;
    }

    public int getForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(int forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }
}
