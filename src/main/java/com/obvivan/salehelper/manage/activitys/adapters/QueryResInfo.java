/*
 * Holds a query result: a message, a success flag and a list of ZuTuansEntity records, with a
 * setter and getter for each field. toString prints all three, and the list is printed through
 * each entry's own toString.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import java.util.List;

public class QueryResInfo {

	private String message;

	private boolean success;

	private List<ZuTuansEntity> zuTuans;


	public void setMessage(String message) {
		this.message = message;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setZuTuans(List<ZuTuansEntity> zuTuans) {
		this.zuTuans = zuTuans;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public List<ZuTuansEntity> getZuTuans() {
		return zuTuans;
	}

	@Override
	public String toString() {
		return "QueryResInfo [" +
				"message=" + message +
				", success=" + success +
				", zuTuans=" + zuTuans +
				"]";
	}
}
