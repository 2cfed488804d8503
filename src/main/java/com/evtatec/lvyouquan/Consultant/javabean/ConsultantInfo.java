/*
 * Carries a consultant's page links, logo, name and a success/error status, and can fetch a fresh
 * copy from the server. getConsultantInfo refreshes Protocol's base URL, posts a body built from
 * the activity to the GetConsultantInfo endpoint, checks that the reply is JSON, maps it onto a
 * new instance with Gson and stores that instance through MySettings. The object the method is
 * called on is never read or changed; the result is a separate object, or null on failure.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

import android.app.Activity;

import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.Consultant.Util.MySettings;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Serializable, and every field is a String, so default Java serialization covers the whole
 * object.
 */
public class ConsultantInfo implements Serializable  {
    public String ConsultantHomeUrl;
    public String ConsultantFoundUrl;
    public String ConsultantSelfUrl;
    public String ConsultantLogo;
    public String ConsultantName;
    public String ConsultantNaviUrl;
    public String ConsultantTeJiaUrl;
    /**
     * The status fields arrive as text, not booleans, and this class never inspects them.
     */
    public String IsSuccess;
    public String ErrorMsg;
    public String ErrorCode;

	public String getConsultantFoundUrl() {
		return ConsultantFoundUrl;
	}

	public void setConsultantFoundUrl(String consultantFoundUrl) {
		ConsultantFoundUrl = consultantFoundUrl;
	}

	public String getConsultantHomeUrl() {
		return ConsultantHomeUrl;
	}

	public void setConsultantHomeUrl(String consultantHomeUrl) {
		ConsultantHomeUrl = consultantHomeUrl;
	}

	public String getConsultantNaviUrl() {
		return ConsultantNaviUrl;
	}

	public void setConsultantNaviUrl(String consultantNaviUrl) {
		ConsultantNaviUrl = consultantNaviUrl;
	}

	public String getConsultantSelfUrl() {
		return ConsultantSelfUrl;
	}

	public void setConsultantSelfUrl(String consultantSelfUrl) {
		ConsultantSelfUrl = consultantSelfUrl;
	}

	public String getConsultantTeJiaUrl() {
		return ConsultantTeJiaUrl;
	}

	public void setConsultantTeJiaUrl(String consultantTeJiaUrl) {
		ConsultantTeJiaUrl = consultantTeJiaUrl;
	}

	public String getConsultantLogo() {
		return ConsultantLogo;
	}

	public void setConsultantLogo(String consultantLogo) {
		ConsultantLogo = consultantLogo;
	}

	public String getConsultantName() {
		return ConsultantName;
	}

	public void setConsultantName(String consultantName) {
		ConsultantName = consultantName;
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


	public ConsultantInfo getConsultantInfo(Activity act)
    {
        ConsultantInfo rst = null;
        // Must run before base_url is read so that the endpoint is built on the current base.
        Protocol.setUrl();
        String url = Protocol.base_url + "Consultant/GetConsultantInfo";
            try {

                JSONObject jsonObj = GsonUtil.CreateJson(act);

                String response = InteractingWithServer.readDataFromHttpPost(url,
                        jsonObj.toString(), "UTF-8");
                Util.print("tab url : " + response);
                JsonValidator jsonValidator = new JsonValidator();
                // Only a reply that passes validation is parsed and saved; otherwise rst stays
                // null and the stored copy is left as it was.
                boolean isfalg = jsonValidator.validate(response);

                if (isfalg) {
                    rst = GsonUtil.create().fromJson(response,
                            ConsultantInfo.class);

                    // Saved whatever IsSuccess says, so a reply that reports failure also
                    // overwrites the stored info.
                    MySettings.saveConsultantInfo(act,rst);
                }
            		} catch (Exception e) {
            			// Errors are only printed; the method then returns null, or the parsed
            			// object if the throw came after parsing, such as in the save step.
            			e.printStackTrace();
            		}
        return rst;
    }
}
