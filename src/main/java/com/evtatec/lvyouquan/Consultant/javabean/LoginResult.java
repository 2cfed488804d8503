/*
 * Holds a logged-in user's ids, display data and settings as returned by the server, and performs
 * the two login requests that produce it. The four-id overload posts to Business/BindingSkb with a
 * body of only those ids; the mobile/password overload posts to Business/LoginQuick, adding its
 * two values to the activity-built base body. Both validate the reply as JSON, map it with Gson
 * onto a new LoginResult, and show the same fixed failure Toast when validation fails or IsSuccess
 * is blank. Neither reads or changes the instance it is called on.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

import android.app.Activity;
import android.widget.Toast;

import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import java.io.Serializable;

import org.json.JSONObject;

public class LoginResult implements Serializable  {
    public String AppUserID;
    public String BusinessID;
    public String LoginType;
    public String DistributionID;
    public String ShowName;
    public String LoginName;
    public String LoginAvatar;
    public String DisturbSwitch;
    public String SubstationId;
    public String SubstationName;
    /**
     * Typed as Object, so Gson stores whatever structure the reply carries here without a fixed
     * type; callers must check its runtime type before use.
     */
    public Object Reinforcements;
    /**
     * A blank value here is what both Login methods treat as failure.
     */
    public String IsSuccess;
    public String ErrorMsg;
    public String ErrorCode;
	public String getSubstationName() {
		return SubstationName;
	}

	public void setSubstationName(String substationName) {
		SubstationName = substationName;
	}

	public String getAppUserID() {
		return AppUserID;
	}

	public void setAppUserID(String appUserID) {
		AppUserID = appUserID;
	}

	public String getBusinessID() {
		return BusinessID;
	}

	public void setBusinessID(String businessID) {
		BusinessID = businessID;
	}

	public String getLoginType() {
		return LoginType;
	}

	public void setLoginType(String loginType) {
		LoginType = loginType;
	}

	public String getDistributionID() {
		return DistributionID;
	}

	public void setDistributionID(String distributionID) {
		DistributionID = distributionID;
	}

	public String getShowName() {
		return ShowName;
	}

	public void setShowName(String showName) {
		ShowName = showName;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getLoginAvatar() {
		return LoginAvatar;
	}

	public void setLoginAvatar(String loginAvatar) {
		LoginAvatar = loginAvatar;
	}

	public String getDisturbSwitch() {
		return DisturbSwitch;
	}

	public void setDisturbSwitch(String disturbSwitch) {
		DisturbSwitch = disturbSwitch;
	}

	public String getSubstationId() {
		return SubstationId;
	}

	public void setSubstationId(String substationId) {
		SubstationId = substationId;
	}

	public Object getReinforcements() {
		return Reinforcements;
	}

	public void setReinforcements(Object reinforcements) {
		Reinforcements = reinforcements;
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
     * Returns the parsed reply even when it reports failure, and null when the reply was not valid
     * JSON or an exception was thrown before parsing.
     */
    public LoginResult Login(Activity act,String AppUserID,String BusinessID,String DistributionID,String LoginType)
    {
        LoginResult rst = null;
        Protocol.setUrl();
        String url = Protocol.base_url + "Business/BindingSkb";
            try {

                // A fresh object, unlike the other overload, so none of the fields
                // GsonUtil.CreateJson adds are sent; with org.json, a null argument removes its
                // key rather than sending a null value.
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("AppUserID", AppUserID);
                jsonObj.put("BusinessID", BusinessID);
                jsonObj.put("DistributionID", DistributionID);
            	jsonObj.put("LoginType", LoginType);
                String response = InteractingWithServer.readDataFromHttpPost(url,
                        jsonObj.toString(), "UTF-8");


                JsonValidator jsonValidator = new JsonValidator();
                boolean isfalg = jsonValidator.validate(response);

                if (isfalg) {
                    rst = GsonUtil.create().fromJson(response,
                            LoginResult.class);
                    // Unlike GetConsultantInfo, the server's ErrorMsg is not shown; the user sees
                    // the same text as for an invalid reply, and the error stays readable on the
                    // returned object.
                    if (StringUtil.isBlank(rst.getIsSuccess())) {
                        Toast.makeText(act, "服务器访问失败",
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                	Toast.makeText(act, "服务器访问失败",
                            Toast.LENGTH_LONG).show();
                }
            		} catch (Exception e) {
            			// Only printed; rst keeps whatever value it had when the throw happened.
            			e.printStackTrace();
            		}
        return rst;
    }

    
    public LoginResult Login(Activity act,String Mobile,String LoginPassword)
    {
        LoginResult rst = null;
        Protocol.setUrl();
        String url = Protocol.base_url + "Business/LoginQuick";
            try {

                // Mobile and LoginPassword are added on top of the base body; if CreateJson
                // already set a key of the same name, put replaces it.
                JSONObject jsonObj = GsonUtil.CreateJson(act);
                jsonObj.put("Mobile", Mobile);
                jsonObj.put("LoginPassword", LoginPassword);
                String response = InteractingWithServer.readDataFromHttpPost(url,
                        jsonObj.toString(), "UTF-8");


                JsonValidator jsonValidator = new JsonValidator();
                boolean isfalg = jsonValidator.validate(response);

                if (isfalg) {
                    rst = GsonUtil.create().fromJson(response,
                            LoginResult.class);
                    // Same blank-IsSuccess rule and fixed message as the other overload.
                    if (StringUtil.isBlank(rst.getIsSuccess())) {
                        Toast.makeText(act, "服务器访问失败", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(act, "服务器访问失败", Toast.LENGTH_LONG).show();
                	
                }
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
        return rst;
    }

}
