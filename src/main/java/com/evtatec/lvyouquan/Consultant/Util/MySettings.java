/*
 * Keeps user data in the "settings" preferences: plain strings for the user ID and head URL, Gson
 * JSON text for ConsultantInfo and the login result. Every write goes through put, which commits
 * synchronously, so a save is on disk before the next read.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtatec.lvyouquan.Consultant.Base.BindConsultantApp;
import com.evtatec.lvyouquan.Consultant.javabean.ConsultantInfo;

/**
 * 本地保存的用户数据。未保存过的对象读出为空对象，未保存过的客户ID读出为null。
 */
public class MySettings {
    private static final String NAME = "settings";
    private static final String CONSULTANT_INFO = "ConsultantInfo";
    private static final String LOGIN_RESULT = "LoginResult";
    private static final String APP_USER_ID = "AppUserID";
    private static final String HEAD_URL = "HeadUrl";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void saveConsultantInfo(Context context, ConsultantInfo info) {
        // Serialized whole, so a later save replaces every field.
        put(context, CONSULTANT_INFO, GsonUtil.create().toJson(info));
    }

    public static ConsultantInfo getConsultantInfo(Context context) {
        // The "{}" default makes Gson return an object with unset fields instead of null when
        // nothing was saved.
        return GsonUtil.create().fromJson(prefs(context).getString(CONSULTANT_INFO, "{}"), ConsultantInfo.class);
    }

    public static void saveLoginResult(Context context, BindConsultantApp result) {
        put(context, LOGIN_RESULT, GsonUtil.create().toJson(result));
    }

    public static BindConsultantApp getLoginResult(Context context) {
        return GsonUtil.create().fromJson(prefs(context).getString(LOGIN_RESULT, "{}"), BindConsultantApp.class);
    }

    public static void saveAppUserID(Context context, String appUserID) {
        put(context, APP_USER_ID, appUserID);
    }

    public static String getAppUserID(Context context) {
        // Unlike the object getters, this returns null when no ID was saved; callers check it with
        // StringUtil.isBlank.
        return prefs(context).getString(APP_USER_ID, null);
    }

    public static void setUpdateHeadUrl(Context context, String headUrl) {
        put(context, HEAD_URL, headUrl);
    }
}
