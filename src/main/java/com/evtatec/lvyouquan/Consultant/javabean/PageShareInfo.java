/*
 * Asks the server which page type a URL belongs to: product posts PageUrl on top of the
 * activity-built base body to Consultant/GetPageType. The reply text is returned unparsed, and
 * this method never fills the fields of any PageShareInfo, so callers must validate and map it
 * themselves.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

import android.app.Activity;
import android.widget.Toast;

import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import org.json.JSONObject;

public class PageShareInfo {
    public String PageType;
    /**
     * Typed as Object, so Gson keeps any nested structure here without a fixed type.
     */
    public Object ShareInfo;
    public String ProductID;
    public String IsSuccess;
    public String ErrorMsg;
    public String ErrorCode;

	public String getPageType() {
		return PageType;
	}

	public void setPageType(String pageType) {
		PageType = pageType;
	}

	public Object getShareInfo() {
		return ShareInfo;
	}

	public void setShareInfo(Object shareInfo) {
		ShareInfo = shareInfo;
	}

	public String getProductID() {
		return ProductID;
	}

	public void setProductID(String productID) {
		ProductID = productID;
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

	public String product(Activity act, String PageUrl) {
	        String rst = null;
	        Protocol.setUrl();
	        String url = Protocol.base_url + "Consultant/GetPageType";
	            try {

	                JSONObject jsonObj = GsonUtil.CreateJson(act);
	                jsonObj.put("PageUrl", PageUrl);
	                String response = InteractingWithServer.readDataFromHttpPost(url,
	                        jsonObj.toString(), "UTF-8");
                    // Set before validation, so an invalid reply is still returned to the caller,
                    // alongside the failure Toast.
                    rst=response;

	                JsonValidator jsonValidator = new JsonValidator();
	                boolean isfalg = jsonValidator.validate(response);

	                if (!isfalg)
	                {
	                	Toast.makeText(act, "服务器访问失败",
	                                Toast.LENGTH_LONG).show();
	                }
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            		}
	        // null only when the request itself threw; the caller must still validate the text
	        // before parsing it.
	        return rst;
	    }

}
