/*
 * Middle level of the query tree: one unit, keyed by the danyuan number, owning the VhuxingEntity
 * list beneath it inside a VResidenceBuildingsEntity.
 */
package com.obvivan.salehelper.fragment.personal.houseconres;

import java.util.List;

public class VunitsEntity {
    private int danyuan;// 单元
    /**
     * Stays null until setVhuxing is called, and toString then prints null for it.
     */
    private List<VhuxingEntity> vhuxing;// 户型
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
        return "VunitsEntity [danyuan=" + danyuan + ", vhuxing=" + vhuxing + "]";
    }
   
    
    
}
