/*
 * Holds one follow-up record as private fields, each with a getter and setter pair, plus a
 * toString that prints every field in declaration order. Nothing is checked on set, so the int
 * fields read 0 and the String fields read null until they are assigned.
 */
package com.obvivan.salehelper.fragment.customer.recordbean;

public class RecordInfo {
	private int id;//	主键ID
	private String refereeId;//	客户ID
	private String refereeAccount;//	客户姓名
	private int staffId;//	员工工号id
	/**
	 * Unlike the other fields, this one carries no inline note, and it is set and read like the
	 * rest.
	 */
	private int recommendId;
	private String followType;//	负责人
	private int recodeType;//	跟进方式
	private String remarks;//	备注
	private String voiceUrl;//	语音url
	/**
	 * The time is kept as the raw String it was given, not parsed into a Date, so no format is
	 * enforced here.
	 */
	private String recodeTime;//	跟进时间
	private int type;//	类型
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRefereeId() {
		return refereeId;
	}
	public void setRefereeId(String refereeId) {
		this.refereeId = refereeId;
	}
	public String getRefereeAccount() {
		return refereeAccount;
	}
	public void setRefereeAccount(String refereeAccount) {
		this.refereeAccount = refereeAccount;
	}
	public int getStaffId() {
		return staffId;
	}
	public void setStaffId(int staffId) {
		this.staffId = staffId;
	}
	public int getRecommendId() {
		return recommendId;
	}
	public void setRecommendId(int recommendId) {
		this.recommendId = recommendId;
	}
	public String getFollowType() {
		return followType;
	}
	public void setFollowType(String followType) {
		this.followType = followType;
	}
	public int getRecodeType() {
		return recodeType;
	}
	public void setRecodeType(int recodeType) {
		this.recodeType = recodeType;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public String getRecodeTime() {
		return recodeTime;
	}
	public void setRecodeTime(String recodeTime) {
		this.recodeTime = recodeTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public String toString() {
		// String concatenation prints any unset String field as the text "null", so a fresh
		// instance shows refereeId=null and the int fields as 0.
		return "RecordInfo [id=" + id + ", refereeId=" + refereeId
				+ ", refereeAccount=" + refereeAccount + ", staffId=" + staffId
				+ ", recommendId=" + recommendId + ", followType=" + followType
				+ ", recodeType=" + recodeType + ", remarks=" + remarks
				+ ", voiceUrl=" + voiceUrl + ", recodeTime=" + recodeTime
				+ ", type=" + type + "]";
	}
	
	
}
