/*
 * Read-only holder of one contact's name, role name, phone and face image, with getters only.
 */
package com.obvivan.salehelper.bean;

/**
 * 客户详情里的联系人(所属员工)
 */
public class DetailContact {

	private String name;
	private String rolename;
	private String phone;
	private String face;

	public String getName() {
		return name;
	}

	public String getRolename() {
		return rolename;
	}

	public String getPhone() {
		return phone;
	}

	public String getFace() {
		return face;
	}
}
