/*
 * Plain bean of three string fields describing a chat to open; it has no logic, and any value,
 * including null, is accepted.
 */
package com.evtatec.lvyouquan.Consultant.javabean;

public class OpenIMType {

	// 接收人
	public String ReceiveId;
	// 产品或者行程编号ID
	public String ObjectId;
	// 聊天类型
	public String MsgType;

	public String getReceiveId() {
		return ReceiveId;
	}

	public void setReceiveId(String receiveId) {
		ReceiveId = receiveId;
	}

	public String getObjectId() {
		return ObjectId;
	}

	public void setObjectId(String objectId) {
		ObjectId = objectId;
	}

	public String getMsgType() {
		return MsgType;
	}

	public void setMsgType(String msgType) {
		MsgType = msgType;
	}
}
