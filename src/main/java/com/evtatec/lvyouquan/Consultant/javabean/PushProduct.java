/*
 * Plain bean for a pushed product: its detail, date, link and title, with no logic.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

public class PushProduct {

	/**
	 * Unlike the other beans, the fields are private, and the detail is typed Object, so callers
	 * must check its runtime type before use.
	 */
	private Object Productdetail;

	private String PushDate;

	private String PushLinkUrl;

	private String PushTitle;

	public Object getProductdetail() {
		return Productdetail;
	}

	public void setProductdetail(Object productdetail) {
		Productdetail = productdetail;
	}

	public String getPushDate() {
		return PushDate;
	}

	public void setPushDate(String pushDate) {
		PushDate = pushDate;
	}

	public String getPushLinkUrl() {
		return PushLinkUrl;
	}

	public void setPushLinkUrl(String pushLinkUrl) {
		PushLinkUrl = pushLinkUrl;
	}

	public String getPushTitle() {
		return PushTitle;
	}

	public void setPushTitle(String pushTitle) {
		PushTitle = pushTitle;
	}

}
