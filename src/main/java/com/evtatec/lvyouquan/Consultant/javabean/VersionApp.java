/*
 * Plain holder for a version-check result: whether an update exists, how it is applied, its
 * version, size and download link. It has no logic beyond getters and setters.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

/**
 * 检查更新
 */
public class VersionApp {

    private int IsHaveNewVersion;    //	是否需要检查更新，1：需要，0：无更新
    /**
     * Held as a String although its listed values are 1 and 2, so compare against the text "1" or
     * "2", not a number.
     */
    private String RemindType;    //	是否提醒安装，1：用户确认后更新，2：直接更新
    private int IsMustUpdate;    //	是否强制更新
    private String VersionCode;    //	版本号
    /**
     * Preformatted display text, not a byte count, so it cannot be used in arithmetic as is.
     */
    private String Size;    //	文件大小　xx.xMB
    private String LinkUrl;    //	下载地址
    /**
     * Has no documented values; as an int it reads 0 when the source omits it.
     */
    private int IOSUpdateType;

    public String getRemindType() {
        return RemindType;
    }

    public void setRemindType(String remindType) {
        RemindType = remindType;
    }

    public int getIsHaveNewVersion() {
        return IsHaveNewVersion;
    }

    public void setIsHaveNewVersion(int isHaveNewVersion) {
        IsHaveNewVersion = isHaveNewVersion;
    }

    public int getIsMustUpdate() {
        return IsMustUpdate;
    }

    public void setIsMustUpdate(int isMustUpdate) {
        IsMustUpdate = isMustUpdate;
    }

    public void setIOSUpdateType(int iOSUpdateType) {
        IOSUpdateType = iOSUpdateType;
    }

    public String getVersionCode() {
        return VersionCode;
    }

    public void setVersionCode(String versionCode) {
        VersionCode = versionCode;
    }

    public String getSize() {
        return Size;
    }

    public void setSize(String size) {
        Size = size;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public int getIOSUpdateType() {
        return IOSUpdateType;
    }

}
