/*
 * Asks the server at Consultant/NewVersion whether a newer app version exists and returns the raw
 * reply string, leaving parsing to the caller. The request is the common JSON from
 * GsonUtil.CreateJson. A reply that fails JsonValidator still comes back, with only a Toast as the
 * signal. An exception yields null if it happens before the reply is assigned.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

import android.app.Activity;
import android.widget.Toast;

import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import org.json.JSONObject;

/**
 * 顾问端:检查更新
 */
public class UpdataCheck {
	private String IsSuccess;
	private String ErrorMsg;
	private String ErrorCode;

	/**
	 * Typed as Object and never set by Updata. Its shape is whatever a caller decides when parsing
	 * the returned string.
	 */
	private Object NewVersion;

	public Object getNewVersion() {
		return NewVersion;
	}
	public void setNewVersion(Object newVersion) {
		NewVersion = newVersion;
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


	public String Updata(Activity context) {
		Protocol.setUrl();
		String ServiceUrl = Protocol.base_url + "Consultant/NewVersion";
        // Starts as null so an exception thrown before the POST completes makes Updata return
        // null.
        String responseStr =null;
		try {
			JSONObject jsonObject = GsonUtil.CreateJson(context);//创建JSONObject对象
			//3:开始发送数据
			responseStr = InteractingWithServer.readDataFromHttpPost(ServiceUrl, jsonObject.toString(), "UTF-8");
			//4:判断返回的json数据是否合法
			JsonValidator jsonValidator = new JsonValidator();
			boolean isfalg = jsonValidator.validate(responseStr);
	       	// Unlike the bean-returning methods, failure here does not discard responseStr.
	       	if (!isfalg) {
				Toast.makeText(context, "服务器访问失败", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return responseStr;
	}
}
