/*
 * Holds one building entry under ZuTuansEntity: an id, a name stored as an int, and its list of
 * VunitsEntity records.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import java.util.List;

public class VResidenceBuildingsEntity {

	private int id;
	/**
	 * The name is an int, so setName and getName take and return numbers, and toString prints it
	 * as a number.
	 */
	private int name;
	private List<VunitsEntity> vunits;

	public void setId(int id) {
		this.id = id;
	}

	public void setName(int name) {
		this.name = name;
	}

	public void setVunits(List<VunitsEntity> vunits) {
		this.vunits = vunits;
	}

	public int getId() {
		return id;
	}

	public int getName() {
		return name;
	}

	public List<VunitsEntity> getVunits() {
		return vunits;
	}

	@Override
	public String toString() {
		return "VResidenceBuildingsEntity [" +
				"id=" + id +
				", name=" + name +
				", vunits=" + vunits +
				"]";
	}
}
