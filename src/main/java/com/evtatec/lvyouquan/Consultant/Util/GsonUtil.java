/*
 * Creates Gson instances and builds the common fields sent with requests and with analytics
 * events, both from the saved app user ID and the app's version name.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import android.app.Activity;

import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class GsonUtil {
    public static Gson create() {
        return new Gson();
    }

    /**
     * 请求的公共字段：客户ID、isapp、手机类型、类型和版本号
     */
    public static JSONObject CreateJson(Activity activity) throws JSONException {
        JSONObject json = new JSONObject();
        // With no saved user the ID is null, and JSONObject.put with a null value removes the key
        // instead of storing a null.
        json.put("AppSkbUserId", MySettings.getAppUserID(activity));
        json.put("IsApp", Protocol.isapp);
        json.put("MobileType", Protocol.MobileType);
        json.put("Type", Protocol.Type);
        json.put("Version", Util.getVersionName(activity));
        return json;
    }

    /**
     * 统计事件的公共属性：客户ID和版本号
     */
    public static HashMap<String, String> BaseCount(Activity activity) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("AppSkbUserId", MySettings.getAppUserID(activity));
        map.put("Version", Util.getVersionName(activity));
        return map;
    }
}
