/*
 * Holds one subscription (认筹) record as a Serializable bean in which every field, including the
 * deal amount, the times and the ids, is a plain String. Values are read and written only through
 * getter/setter pairs. Nothing is validated, parsed or defaulted, so each field stays null until
 * its setter runs and keeps exactly the text it was given. Any number or date conversion is left
 * to the code that reads the object.
 */
package com.obvivan.salehelper.bean;

import java.io.Serializable;

/**
 * 新增认筹对象
 * 
 */
public class NewSign implements Serializable{
	/**
	 * 房盘id
	 */
	private String property_id;

	/**
	 * Accessors for property_id sit before the other field declarations; placement has no effect
	 * on behaviour, and the remaining pairs follow the same plain get/set pattern.
	 */
	public String getProperty_id() {
		return property_id;
	}
	public void setProperty_id(String property_id) {
		this.property_id = property_id;
	}
	/**
	 * 楼盘名称
	 */
	private String property_name;
	/**
	 * 推荐人电话
	 */
	private String referee_phone;
	/**
	 * 成交金额
	 */
	private String dealmoney;
	/**
	 * 推荐人姓名
	 */
	private String referee_name;
	/**
	 * 创建时间
	 */
	private String addtime;
	/**
	 * 房号
	 */
	private String room_number;
	/**
	 * Like the other uncommented fields below, this is only stored and returned; no code here
	 * gives it a format or a default.
	 */
	private String staff_name;
	
	/**
	 * Rm
	 */
	private String name;
	/**
	 * Rm电话
	 */
	private String phone;
	/**
	 * 审核通过时间
	 */
	private String audittime;
	private String id;
	/**
	 * Kept as a String rather than a boolean, so any checked/unchecked meaning depends entirely on
	 * the text the caller stores and compares.
	 */
	private String signChecked;
	private String referee_time;//分销日期
	private String statusname;//申请认筹状态
	private String remarks;//认筹备注
	private String manager_name;//商经

	
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getStatusname() {
		return statusname;
	}
	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}
	public String getProperty_name() {
		return property_name;
	}
	public void setProperty_name(String property_name) {
		this.property_name = property_name;
	}
	public String getReferee_phone() {
		return referee_phone;
	}
	public void setReferee_phone(String referee_phone) {
		this.referee_phone = referee_phone;
	}
	public String getSignChecked() {
		return signChecked;
	}
	public void setSignChecked(String signChecked) {
		this.signChecked = signChecked;
	}
	/**
	 * The amount is text, so arithmetic or comparison needs parsing first; a non-numeric or empty
	 * value is accepted here without complaint.
	 */
	public String getDealmoney() {
		return dealmoney;
	}
	public void setDealmoney(String dealmoney) {
		this.dealmoney = dealmoney;
	}
	public String getReferee_name() {
		return referee_name;
	}
	public void setReferee_name(String referee_name) {
		this.referee_name = referee_name;
	}
	public String getAudittime() {
		return audittime;
	}
	public void setAudittime(String audittime) {
		this.audittime = audittime;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getStaff_name() {
		return staff_name;
	}
	public void setStaff_name(String staff_name) {
		this.staff_name = staff_name;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getReferee_time() {
		return referee_time;
	}
	public void setReferee_time(String referee_time) {
		this.referee_time = referee_time;
	}
	public String getManager_name() {
		return manager_name;
	}
	public void setManager_name(String manager_name) {
		this.manager_name = manager_name;
	}
	public String getRoom_number() {
		return room_number;
	}
	public void setRoom_number(String room_number) {
		this.room_number = room_number;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
