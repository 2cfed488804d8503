/*
 * Uploads a picture to File/UploadPicture and returns the server's reply as a new UploadPicture,
 * whose PicUrl carries the result. FileStreamData and PictureType are added to the common request
 * JSON, the reply is printed through Util.print, and JsonValidator decides whether Gson parses it.
 * An invalid reply gives null plus a Toast. Only JSONException is caught, so any runtime exception
 * from the HTTP call or Gson propagates to the caller.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtatec.lvyouquan.Consultant.Base.Protocol;
import com.evtatec.lvyouquan.Consultant.Util.GsonUtil;
import com.evtatec.lvyouquan.Consultant.Util.JsonValidator;
import com.evtatec.lvyouquan.Consultant.Util.Util;
import com.evtatec.lvyouquan.service.InteractingWithServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 顾问端:上传图片
 */
public class UploadPicture {

    public String IsSuccess;
    public String ErrorMsg;
    public String ErrorCode;

    /**
     * Filled by Gson from the upload reply; null on the instance the upload is called on.
     */
    public String PicUrl;

    public String getPicUrl() {
        return PicUrl;
    }
    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }


    public String getIsSuccess() {
        return IsSuccess;
    }
    public void setIsSuccess(String IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }
    public void setErrorMsg(String ErrorMsg) {
        this.ErrorMsg = ErrorMsg;
    }

    public String getErrorCode() {
        return ErrorCode;
    }
    public void setErrorCode(String ErrorCode) {
        this.ErrorCode = ErrorCode;
    }



    /**
     * Returns a fresh instance parsed from the reply. Returns null when validation fails or a
     * JSONException is thrown while putting keys.
     */
    public UploadPicture UploadFilePic(Activity context, String FileStreamData, String PictureType  ) {

        UploadPicture uploadPicture = null;
        Protocol.setUrl();
        String ServiceUrl = Protocol.base_url + "File/UploadPicture";
        try {
            JSONObject jsonObject = GsonUtil.CreateJson(context);//创建JSONObject对象
            // The value is sent as given inside the JSON text; any encoding of the image data is
            // the caller's job.
            jsonObject.put("FileStreamData",FileStreamData);
            jsonObject.put("PictureType", PictureType);
            //3:开始发送数据
            String responseStr = InteractingWithServer.readDataFromHttpPost(ServiceUrl, jsonObject.toString(), "UTF-8");
            // Printed before validation, so invalid replies are logged too.
            Util.print(responseStr);
            //4:判断返回的json数据是否合法
            JsonValidator jsonValidator = new JsonValidator();
            boolean isfalg = jsonValidator.validate(responseStr);
            if (isfalg) {
                Gson gson = GsonUtil.create();
                 uploadPicture=gson.fromJson(responseStr, UploadPicture.class);
            } else {
                Toast.makeText(context, "服务器访问失败", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {

            // Catching only JSONException means, for example, a Gson parse error is not turned
            // into a null return.
            e.printStackTrace();
        }
        return uploadPicture;
    }
}
