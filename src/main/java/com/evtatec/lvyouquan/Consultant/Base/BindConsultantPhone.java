/*
 * Gson model shared by two phone-binding requests. Bind posts Mobile and Type to
 * Consultant/GetMobileCaptche, and BindPhone posts Mobile and Captche to
 * Consultant/BindCustomerMobile. Both refresh the base URL, print the request and raw response
 * through Util.print, parse only text that JsonValidator accepts, and toast ErrorMsg when
 * IsSuccess is blank. Both return null when validation fails or an exception is caught, and
 * neither stores anything, so callers must check IsSuccess themselves.
 */
package com.evtatec.lvyouquan.Consultant.Base;

import android.app.Activity;
import android.widget.Toast;

import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import org.json.JSONObject;

public class BindConsultantPhone {
    /**
     * Filled from the response JSON by GsonUtil.create().fromJson in both request methods.
     */
    public String AppSkbUserId;
    public String IsSuccess;
    public String ErrorMsg;
    public String ErrorCode;

    public String getAppSkbUserId() {
        return AppSkbUserId;
    }

    public void setAppSkbUserId(String appSkbUserId) {
        AppSkbUserId = appSkbUserId;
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
     * Type is put into the JSON as a number, next to the mobile number under the key Mobile.
     */
    public BindConsultantPhone Bind(Activity activity,String username,int Type) {
        Protocol.setUrl();
        String loginUrl = Protocol.base_url + "Consultant/GetMobileCaptche";
        BindConsultantPhone bindConsultantPhone = null;
        try {
            JSONObject json = GsonUtil.CreateJson(activity);
            json.put("Mobile",username);
            json.put("Type",Type);
            // Prints the full request body, mobile number included, and then the raw server reply.
            Util.print(json.toString());
            String result = InteractingWithServer.readDataFromHttpPost(loginUrl, json.toString(), "UTF-8");
            Util.print(result);

            boolean isfalg = new JsonValidator().validate(result);
            if (isfalg) {
                bindConsultantPhone = GsonUtil.create().fromJson(result, BindConsultantPhone.class);
                if (!StringUtil.isBlank(bindConsultantPhone.getIsSuccess())) {
                    // Any non-blank IsSuccess, "1" or otherwise, returns the parsed object with no
                    // further action here.
                    if (bindConsultantPhone.getIsSuccess().equals("1")) {
                    }
                } else {
                    Toast.makeText(activity, bindConsultantPhone.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            } else {
                // bindConsultantPhone is still null here, so no server message is available
                Toast.makeText(activity, "服务器访问失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Network and JSON errors are only printed, so the caller gets null or a partly filled
            // result.
            e.printStackTrace();
        }
        return bindConsultantPhone;
    }


    /**
     * Differs from Bind only in the endpoint and in sending the Captche string instead of Type.
     */
    public BindConsultantPhone BindPhone(Activity activity,String username,String captche) {
        Protocol.setUrl();
        String loginUrl = Protocol.base_url + "Consultant/BindCustomerMobile";
        BindConsultantPhone bindConsultantPhone = null;
        try {
            JSONObject json = GsonUtil.CreateJson(activity);
            json.put("Mobile",username);
            json.put("Captche",captche);
            Util.print(json.toString());
            String result = InteractingWithServer.readDataFromHttpPost(loginUrl, json.toString(), "UTF-8");
            Util.print(result);

            boolean isfalg = new JsonValidator().validate(result);
            if (isfalg) {
                bindConsultantPhone = GsonUtil.create().fromJson(result, BindConsultantPhone.class);
                // As in Bind, a non-blank IsSuccess of any value returns without side effects;
                // only a blank one produces a toast.
                if (!StringUtil.isBlank(bindConsultantPhone.getIsSuccess())) {
                    if (bindConsultantPhone.getIsSuccess().equals("1")) {
                    }
                } else {
                    Toast.makeText(activity, bindConsultantPhone.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            } else {
                // bindConsultantPhone is still null here, so no server message is available
                Toast.makeText(activity, "服务器访问失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bindConsultantPhone;
    }
}
