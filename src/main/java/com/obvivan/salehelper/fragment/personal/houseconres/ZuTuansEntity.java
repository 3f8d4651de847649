/*
 * Describes one entry of QueryResInfo's list: an id, a topic, a zstate value and the
 * VResidenceBuildingsEntity list that holds its buildings. All four fields are plain values with
 * setters and getters, and toString prints them together with the nested buildings.
 */
package com.obvivan.salehelper.fragment.personal.houseconres;

import java.util.List;

public class ZuTuansEntity {
    private int id;
    private String topic;
    private List<VResidenceBuildingsEntity> vResidenceBuildings;
    /**
     * A primitive int, so it reads 0 until setZstate runs.
     */
    private int zstate;
	public int getZstate() {
		return zstate;
	}
	public void setZstate(int zstate) {
		this.zstate = zstate;
	}
	/**
	 * This lower-case-v getter and getVResidenceBuildings below read the same field, so a write
	 * through either setter spelling is seen by both getters.
	 */
	public List<VResidenceBuildingsEntity> getvResidenceBuildings() {
		return vResidenceBuildings;
	}
	public void setvResidenceBuildings(
			List<VResidenceBuildingsEntity> vResidenceBuildings) {
		this.vResidenceBuildings = vResidenceBuildings;
	}
    /**
     * @param id
     *            the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param topic
     *            the topic to set
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * @param vResidenceBuildings
     *            the vResidenceBuildings to set
     */
    public void setVResidenceBuildings(List<VResidenceBuildingsEntity> vResidenceBuildings) {
        this.vResidenceBuildings = vResidenceBuildings;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the topic
     */
    public String getTopic() {
        return topic;
    }

    /**
     * @return the vResidenceBuildings
     */
    public List<VResidenceBuildingsEntity> getVResidenceBuildings() {
        return vResidenceBuildings;
    }

    @Override
    public String toString() {
        return "ZuTuansEntity [id=" + id + ", topic=" + topic + ", zstate=" + zstate + ", vResidenceBuildings=" + vResidenceBuildings + "]";
    }

}
