/*
 * Plain data holder for a page's share title, description, link and picture, with public fields
 * and read-only getters.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

/**
 * 页面的分享信息（PageShareInfo 的 ShareInfo）
 */
public class ShareInfo {
    public String Title;
    public String Desc;
    public String Url;
    public String Pic;

    public String getTitle() {
        return Title;
    }

    public String getDesc() {
        return Desc;
    }

    public String getUrl() {
        return Url;
    }

    public String getPic() {
        return Pic;
    }
}
