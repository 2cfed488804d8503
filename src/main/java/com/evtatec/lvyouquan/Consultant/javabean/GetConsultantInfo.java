/*
 * Fetches consultant info from the same GetConsultantInfo endpoint as ConsultantInfo, but into a
 * lighter bean with a single ConsultantUrl, and does not save it. Login posts the activity-built
 * body, validates and parses the reply, and shows a long Toast on failure: the server's ErrorMsg
 * when IsSuccess is blank, or a fixed failure text when the reply is not valid JSON. The instance
 * it is called on is not used; a new object or null is returned.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

import android.app.Activity;
import android.widget.Toast;

import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.Consultant.Util.StringUtil;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import org.json.JSONObject;

public class GetConsultantInfo {
    public String ConsultantUrl;
    public String ConsultantLogo;
    public String ConsultantName;
    public String IsSuccess;
    public String ErrorMsg;
    public String ErrorCode;
    public String getConsultantUrl() {
        return ConsultantUrl;
    }
    public void setConsultantUrl(String consultantUrl) {
        ConsultantUrl = consultantUrl;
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

    

    public GetConsultantInfo Login(Activity act)
    {
        // Stays null unless a validated reply was parsed.
        GetConsultantInfo rst = null;
        Protocol.setUrl();
        String url = Protocol.base_url + "Consultant/GetConsultantInfo";
            try {
                JSONObject jsonObj = GsonUtil.CreateJson(act);
              
                String response = InteractingWithServer.readDataFromHttpPost(url,
                        jsonObj.toString(), "UTF-8");


                JsonValidator jsonValidator = new JsonValidator();
                boolean isfalg = jsonValidator.validate(response);

                if (isfalg) {
                    rst = GsonUtil.create().fromJson(response,
                            GetConsultantInfo.class);
                    // A blank IsSuccess is taken as failure and the server's own ErrorMsg is
                    // shown; the parsed object is still returned, so callers must check IsSuccess
                    // themselves.
                    if (StringUtil.isBlank(rst.getIsSuccess())) {
                        Toast.makeText(act, rst.getErrorMsg(),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    // rst is still null here, so no server message is available
                    Toast.makeText(act, "服务器访问失败",
                                    Toast.LENGTH_LONG).show();
                }
            		} catch (Exception e) {
            			// Exceptions, including failures of the request, are only printed, and the
            			// method returns null or whatever was parsed before the throw.
            			e.printStackTrace();
            		}
        return rst;
    }
}
