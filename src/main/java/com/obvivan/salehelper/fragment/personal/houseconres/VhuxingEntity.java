/*
 * Leaf of the nested query tree, held in a VunitsEntity list: a huxing string plus shi and ting
 * counts, exposed through plain getters and setters.
 */
package com.obvivan.salehelper.fragment.personal.houseconres;

public class VhuxingEntity {
    private String huxing;
    /**
     * shi and ting are primitive ints, so they read 0 until their setters run.
     */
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
        return "VhuxingEntity [huxing=" + huxing + ", shi=" + shi + ", ting=" + ting + "]";
    }
    

}
