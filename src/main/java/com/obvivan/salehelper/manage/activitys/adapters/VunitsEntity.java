/*
 * Holds one danyuan number and its list of VhuxingEntity records, sitting between
 * VResidenceBuildingsEntity and VhuxingEntity; toString prints the nested list through each
 * entry's own toString.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import java.util.List;

public class VunitsEntity {

	private int danyuan;
	private List<VhuxingEntity> vhuxing;

	public void setDanyuan(int danyuan) {
		this.danyuan = danyuan;
	}

	public void setVhuxing(List<VhuxingEntity> vhuxing) {
		this.vhuxing = vhuxing;
	}

	public int getDanyuan() {
		return danyuan;
	}

	public List<VhuxingEntity> getVhuxing() {
		return vhuxing;
	}

	@Override
	public String toString() {
		return "VunitsEntity [" +
				"danyuan=" + danyuan +
				", vhuxing=" + vhuxing +
				"]";
	}
}
