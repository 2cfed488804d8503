/*
 * Gson model of the Consultant/BindConsultantApp response, plus Login, which posts the mobile
 * number and parses the reply into a new instance. A reply that passes JsonValidator is parsed. An
 * IsSuccess of "1" saves the whole result and the user id through MySettings, and a blank
 * IsSuccess shows ErrorMsg as a toast. Login does its network call synchronously and shows toasts
 * through the given activity.
 */
package com.evtatec.lvyouquan.Consultant.Base;

import android.app.Activity;
import android.widget.Toast;

import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import org.json.JSONObject;

//登录
public class BindConsultantApp {
    /**
     * The fields are filled from the response JSON by GsonUtil.create().fromJson in Login.
     */
    public String EasemobPwd;
    public String AppSkbUserId;
    public String AppUserID;
    public String SkbID;
    public int SkbType;

    /**
     * Success flag kept as a string; only the exact value "1" counts as success.
     */
    public String IsSuccess;
    public String ErrorMsg;
    public String ErrorCode;
    public String getEasemobPwd() {
        return EasemobPwd;
    }

    public void setEasemobPwd(String easemobPwd) {
        EasemobPwd = easemobPwd;
    }

    public String getAppSkbUserId() {
        return AppSkbUserId;
    }

    public void setAppSkbUserId(String appSkbUserId) {
        AppSkbUserId = appSkbUserId;
    }

    public String getAppUserID() {
        return AppUserID;
    }

    public void setAppUserID(String appUserID) {
        AppUserID = appUserID;
    }

    public String getSkbID() {
        return SkbID;
    }

    public void setSkbID(String skbID) {
        SkbID = skbID;
    }

    public int getSkbType() {
        return SkbType;
    }

    public void setSkbType(int skbType) {
        SkbType = skbType;
    }

    public String getIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(String isSuccess) {
        IsSuccess = isSuccess;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        ErrorMsg = errorMsg;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    /**
     * Returns null when the reply fails validation or anything throws. Otherwise it returns the
     * parsed object, for example IsSuccess "0", which is returned without saving or toasting.
     */
    public BindConsultantApp Login(Activity activity,String username) {
        // Called on each login so the URL matches the current typeUrl and system property.
        Protocol.setUrl();
        String loginUrl = Protocol.base_url + "Consultant/BindConsultantApp";
        BindConsultantApp bindConsultantApp = null;
        try {
            // CreateJson builds the common request body from the activity, and Mobile is added on
            // top of it.
            JSONObject json = GsonUtil.CreateJson(activity);
            json.put("Mobile",username);
            String result = InteractingWithServer.readDataFromHttpPost(loginUrl, json.toString(), "UTF-8");
            boolean isfalg = new JsonValidator().validate(result);
            if (isfalg) {
                bindConsultantApp = GsonUtil.create().fromJson(result, BindConsultantApp.class);
                if (!StringUtil.isBlank(bindConsultantApp.getIsSuccess())) {
                    if (bindConsultantApp.getIsSuccess().equals("1")) {
                        MySettings.saveLoginResult(activity,bindConsultantApp);
                        // Stores AppSkbUserId, not AppUserID, as the saved app user id.
                        MySettings.saveAppUserID(activity,bindConsultantApp.getAppSkbUserId());
                    }
                } else {
                    Toast.makeText(activity, bindConsultantApp.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            } else {
                // bindConsultantApp is still null here, so no server message is available
                Toast.makeText(activity, "服务器访问失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // The exception is only printed; the caller sees null or whatever was parsed before
            // the failure.
            e.printStackTrace();
        }
        return bindConsultantApp;
    }
}
