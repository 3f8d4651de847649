/*
 * Holds one leaf entry under VunitsEntity: a huxing string plus the integers shi and ting, each
 * with a setter and getter, all three printed by toString.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

public class VhuxingEntity {

	private String huxing;
	private int shi;
	private int ting;

	public void setHuxing(String huxing) {
		this.huxing = huxing;
	}

	public void setShi(int shi) {
		this.shi = shi;
	}

	public void setTing(int ting) {
		this.ting = ting;
	}

	public String getHuxing() {
		return huxing;
	}

	public int getShi() {
		return shi;
	}

	public int getTing() {
		return ting;
	}

	@Override
	public String toString() {
		return "VhuxingEntity [" +
				"huxing=" + huxing +
				", shi=" + shi +
				", ting=" + ting +
				"]";
	}
}
