/*
 * Serializable bean that holds a consultant-side customer profile and also fetches or updates one.
 * getSkbCustomerUserInfo and updateSkbCustomerUserInfo both refresh Protocol's base URL, build the
 * request from GsonUtil.CreateJson, POST it as UTF-8 and let JsonValidator check the reply. Only a
 * reply that passes the check is turned by Gson into a new instance. The instance the method is
 * called on is left unchanged. The caller gets null on a failed check, with a long Toast shown, or
 * on any exception.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 顾问端:获取客户信息/修改客户信息
 */
public class SkbCustomerUserInfo implements Serializable{
    
    /**
     * IsSuccess, ErrorMsg and ErrorCode carry the server's status as strings. Gson fills them
     * along with the profile fields, so callers inspect the returned object rather than this one.
     */
    public String IsSuccess;
    public String ErrorMsg;
    public String ErrorCode;
    public String CustomerMobile;
    public String HeadUrl;
    public String NickName;
    public String UserName;
    public String IsVaildMobile;
    public String AppSkbUserId;

    public String getAppSkbUserId() {
        return AppSkbUserId;
    }

    public void setAppSkbUserId(String appSkbUserId) {
        AppSkbUserId = appSkbUserId;
    }

    public String getCustomerMobile() {
        return CustomerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        CustomerMobile = customerMobile;
    }

    public String getHeadUrl() {
        return HeadUrl;
    }

    public void setHeadUrl(String headUrl) {
        HeadUrl = headUrl;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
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

    public String getIsVaildMobile() {
        return IsVaildMobile;
    }

    public void setIsVaildMobile(String isVaildMobile) {
        IsVaildMobile = isVaildMobile;
    }
    
    /**
     * Builds the request only from the common JSON, with no extra keys. Returns the parsed reply,
     * or null if validation fails or anything throws.
     */
    public SkbCustomerUserInfo getSkbCustomerUserInfo(Activity context) {
    	SkbCustomerUserInfo skbCustomerUserInfo = null;
    	// Must run before Protocol.base_url is read on the next line, so the URL uses whatever
    	// setUrl leaves there.
    	Protocol.setUrl();
    	String ServiceUrl=Protocol.base_url + "Consultant/GetAppSkbCustomerUserInfo";
		try {
			JSONObject jsonObject=GsonUtil.CreateJson(context);//创建JSONObject对象
			//3:开始发送数据
			String responseStr=InteractingWithServer.readDataFromHttpPost(ServiceUrl, jsonObject.toString(),"UTF-8");
			//4:判断返回的json数据是否合法
			JsonValidator jsonValidator=new JsonValidator();
			// The Gson step runs only if the raw string passes this check, so malformed text never
			// reaches fromJson.
			boolean isfalg=jsonValidator.validate(responseStr);
			if(isfalg){
				Gson gson=GsonUtil.create();
				
				skbCustomerUserInfo=gson.fromJson(responseStr, SkbCustomerUserInfo.class);
			}
			else{
				// The invalid-reply path still returns null; the Toast is the only sign of failure
				// to the user.
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			
			// Every exception, whether from the JSON build, the HTTP call or Gson, is swallowed
			// here, leaving the result null.
			e.printStackTrace();
		} 
    	return skbCustomerUserInfo;
    }


    /**
     * Same flow as the fetch, plus two request keys taken unchanged from the arguments. The
     * meaning of each UpdateType number is left to the server.
     */
    public SkbCustomerUserInfo updateSkbCustomerUserInfo(Activity context, int UpdateType, String UpdateValue) {

        SkbCustomerUserInfo skbCustomerUserInfo = null;
        Protocol.setUrl();
        String ServiceUrl = Protocol.base_url + "Consultant/UpdateAppSkbCustomerUserInfo";
        try {
            JSONObject jsonObject = GsonUtil.CreateJson(context);//创建JSONObject对象
            // Added after CreateJson, so these keys join, or overwrite, whatever the common JSON
            // already holds.
            jsonObject.put("UpdateType", UpdateType);
            jsonObject.put("UpdateValue", UpdateValue);
            //3:开始发送数据
            String responseStr = InteractingWithServer.readDataFromHttpPost(ServiceUrl, jsonObject.toString(), "UTF-8");
            //4:判断返回的json数据是否合法
            JsonValidator jsonValidator = new JsonValidator();
            boolean isfalg = jsonValidator.validate(responseStr);
            if (isfalg) {
                Gson gson = GsonUtil.create();

                skbCustomerUserInfo = gson.fromJson(responseStr, SkbCustomerUserInfo.class);
            } else {
                Toast.makeText(context, "服务器访问失败", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return skbCustomerUserInfo;
    }


}
