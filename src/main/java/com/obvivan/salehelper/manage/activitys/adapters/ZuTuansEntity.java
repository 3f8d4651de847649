/*
 * Top entry of a four-level tree: each ZuTuansEntity carries an id, a topic and a zstate plus a
 * list of VResidenceBuildingsEntity, which in turn nests VunitsEntity and then VhuxingEntity
 * entries. toString prints the whole subtree through the nested toString methods.
 */
package com.obvivan.salehelper.manage.activitys.adapters;

import java.util.List;

public class ZuTuansEntity {

	private int id;
	private String topic;

	private int zstate;
	private List<VResidenceBuildingsEntity> vResidenceBuildings;

	public int getZstate() {
		return zstate;
	}

	public void setZstate(int zstate) {
		this.zstate = zstate;
	}

	/**
	 * getvResidenceBuildings and getVResidenceBuildings, like the two matching setters, read and
	 * write the same field, so either spelling sees the value set through the other.
	 */
	public List<VResidenceBuildingsEntity> getvResidenceBuildings() {
		return vResidenceBuildings;
	}

	public void setvResidenceBuildings(List<VResidenceBuildingsEntity> vResidenceBuildings) {
		this.vResidenceBuildings = vResidenceBuildings;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setVResidenceBuildings(List<VResidenceBuildingsEntity> vResidenceBuildings) {
		this.vResidenceBuildings = vResidenceBuildings;
	}

	public int getId() {
		return id;
	}

	public String getTopic() {
		return topic;
	}

	public List<VResidenceBuildingsEntity> getVResidenceBuildings() {
		return vResidenceBuildings;
	}

	@Override
	public String toString() {
		return "ZuTuansEntity [" +
				"id=" + id +
				", topic=" + topic +
				", zstate=" + zstate +
				", vResidenceBuildings=" + vResidenceBuildings +
				"]";
	}
}
