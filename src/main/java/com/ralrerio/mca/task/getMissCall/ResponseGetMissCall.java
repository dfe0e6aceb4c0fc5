/*
 * Holds a parsed missed-call reply, mapping the JSON keys "responseCode", "MCA_Info" and
 * "Session_MCA_id" onto fields through Gson; the code constants name reply codes this class itself
 * only declares.
 */
package com.ralrerio.mca.task.getMissCall;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseGetMissCall {

	public static final int RESPONSE_OK = 200;
	public static final int RESPONSE_HAVE_NO_MISS_CALL = 201;
	public static final int RESPONSE_WRONG_SESSION_ID = 210;
	
	@SerializedName("responseCode")
    private int responseCode;
	@SerializedName("MCA_Info")
	private List<MCAInf> listMcaInfo;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public List<MCAInf> getListMcaInfo() {
		return listMcaInfo;
	}

	public void setListMcaInfo(List<MCAInf> listMcaInfo) {
		this.listMcaInfo = listMcaInfo;
	}

	@SerializedName("Session_MCA_id")
	private String sessionCallId;

	public String getSessionCallId() {
		return sessionCallId;
	}

	public void setSessionCallId(String sessionCallId) {
		this.sessionCallId = sessionCallId;
	}
	
	
}
