/*
 * Holds a house query result: a message, a success flag and a list of the same DatasEntity type
 * that HouseAdapter binds into rows, with a setter and getter for each field and a toString that
 * prints all three.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import com.obvivan.salehelper.entity.customerbeans.housebeans.DatasEntity;

import java.util.List;

/**
 * 查询房源
 *
 */
public class ResHouseInfo {

	private String message;
	private boolean success;

	/**
	 * Stays null until setDatas is called, because nothing here sets it to an empty list.
	 */
	private List<DatasEntity> datas;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setDatas(List<DatasEntity> datas) {
		this.datas = datas;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<DatasEntity> getDatas() {
		return datas;
	}

	@Override
	public String toString() {
		return "ResHouseInfo [" +
				"message=" + message +
				", success=" + success +
				", datas=" + datas +
				"]";
	}
}
