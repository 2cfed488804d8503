/*
 * Serializable bean describing one product entry: identity, picture and link, per-person price
 * figures, departure city, supplier contact, push and history details, and share data. Every value
 * but ShareInfo is held as a String, so numbers and flags are whatever text the source supplied.
 * getIntPersonPeerPrice is the only conversion and the only method beyond plain accessors.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

import java.io.Serializable;

public class ProductList implements Serializable {
    public String ID;
    public String Name;
    public String Code;
    public String PicUrl;
    /**
     * Prices and amounts stay text; arithmetic on them needs parsing, and only PersonPeerPrice has
     * a helper for that.
     */
    public String PersonPrice;
    public String PersonPeerPrice;
    public String PersonProfit;
    public String PersonBackPrice;
    public String PersonCashCoupon;
    /**
     * Flag fields such as this one, IsFavorites and IsOffLine are strings too, so callers compare
     * text and must handle null.
     */
    public String IsComfirmStockNow;
    public String StartCity;
    public String StartCityName;
    /**
     * Date and time fields, including HistoryViewTime and PushDate, are never parsed here; their
     * format is whatever was stored.
     */
    public String LastScheduleDate;
    public String SupplierName;
    public String IsFavorites;
    public String ContactName;
    public String ContactMobile;
    /**
     * LinkUrl and PicUrl are stored as given, with no URL checks here.
     */
    public String LinkUrl;
    public String Title;
    /**
     * Typed as Object, so for Java serialization of the whole entry to succeed, the value stored
     * here must itself be Serializable.
     */
    public Object ShareInfo;
    public String HistoryViewTime;
    public String IsOffLine;
    public String PushDate;
    public String AdvertText;
    public String PushId;
    public String SendCashCoupon;
    public String PersonAlternateCash;

    /**
     * The accessors are plain field reads and writes with no null checks or trimming; the fields
     * are public, so they can also be set directly.
     */
    public String getPersonAlternateCash() { return PersonAlternateCash; }

    public void setPersonAlternateCash(String personAlternateCash) { PersonAlternateCash = personAlternateCash;}

    public String getSendCashCoupon() { return SendCashCoupon; }

    public void setSendCashCoupon(String sendCashCoupon) { SendCashCoupon = sendCashCoupon; }

    public String getPushId() { return PushId; }

    public void setPushId(String pushId) { PushId = pushId; }

    public String getAdvertText() { return AdvertText; }

    public void setAdvertText(String advertText) { AdvertText = advertText; }

    public String getPushDate() {
        return PushDate;
    }

    public void setPushDate(String pushDate) {
        PushDate = pushDate;
    }

    public String getIsOffLine() {
        return IsOffLine;
    }

    public void setIsOffLine(String isOffLine) {
        IsOffLine = isOffLine;
    }

	public String getHistoryViewTime() {
		return HistoryViewTime;
	}

	public void setHistoryViewTime(String historyViewTime) {
		HistoryViewTime = historyViewTime;
	}

	public Object getShareInfo() {
		return ShareInfo;
	}

	public void setShareInfo(Object shareInfo) {
		ShareInfo = shareInfo;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getID() {
        return ID;
    }

    public void setID(String iD) {
        ID = iD;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public String getPersonPrice() {
        return PersonPrice;
    }

    public void setPersonPrice(String personPrice) {
        PersonPrice = personPrice;
    }

    public String getPersonPeerPrice() {
        return PersonPeerPrice;
    }

    public void setPersonPeerPrice(String personPeerPrice) {
        PersonPeerPrice = personPeerPrice;
    }

    public String getPersonProfit() {
        return PersonProfit;
    }

    public void setPersonProfit(String personProfit) {
        PersonProfit = personProfit;
    }

    public String getPersonBackPrice() {
        return PersonBackPrice;
    }

    public void setPersonBackPrice(String personBackPrice) {
        PersonBackPrice = personBackPrice;
    }

    public String getPersonCashCoupon() {
        return PersonCashCoupon;
    }

    public void setPersonCashCoupon(String personCashCoupon) {
        PersonCashCoupon = personCashCoupon;
    }

    public String getIsComfirmStockNow() {
        return IsComfirmStockNow;
    }

    public void setIsComfirmStockNow(String isComfirmStockNow) {
        IsComfirmStockNow = isComfirmStockNow;
    }

    public String getStartCity() {
        return StartCity;
    }

    public void setStartCity(String startCity) {
        StartCity = startCity;
    }

    public String getStartCityName() {
        return StartCityName;
    }

    public void setStartCityName(String startCityName) {
        StartCityName = startCityName;
    }

    public String getLastScheduleDate() {
        return LastScheduleDate;
    }

    public void setLastScheduleDate(String lastScheduleDate) {
        LastScheduleDate = lastScheduleDate;
    }

    public String getSupplierName() {
        return SupplierName;
    }

    public void setSupplierName(String supplierName) {
        SupplierName = supplierName;
    }

    public String getIsFavorites() {
        return IsFavorites;
    }

    public void setIsFavorites(String isFavorites) {
        IsFavorites = isFavorites;
    }

    public String getContactName() {
        return ContactName;
    }

    public void setContactName(String contactName) {
        ContactName = contactName;
    }

    public String getContactMobile() {
        return ContactMobile;
    }

    public void setContactMobile(String contactMobile) {
        ContactMobile = contactMobile;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    /**
     * Parses PersonPeerPrice with Integer.parseInt: "1999" gives 1999, while "1999.00", "", null
     * or a value outside the int range throws NumberFormatException, which is not caught here.
     */
    public int getIntPersonPeerPrice() {
        int rst = Integer.parseInt(PersonPeerPrice);
        return rst;
    }
}
