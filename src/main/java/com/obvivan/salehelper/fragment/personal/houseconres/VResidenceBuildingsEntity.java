/*
 * Models one building inside a ZuTuansEntity: an id, a numeric name and the VunitsEntity list
 * under it, with toString recursing into those units.
 */
package com.obvivan.salehelper.fragment.personal.houseconres;

import java.util.List;

public class VResidenceBuildingsEntity {
    private int id;
    /**
     * name is an int, so it is stored, read and printed as a number rather than text.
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
        return "VResidenceBuildingsEntity [id=" + id + ", name=" + name + ", vunits=" + vunits + "]";
    }
   

}
