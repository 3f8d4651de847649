/*
 * Carries one house record: identifiers, layout counts, orientation, area, price, floor, building,
 * sale state, interest count, topic and a deal amount. It implements Serializable so whole records
 * can pass through Java serialization. HouseAdapter renders each record as a list row, reading
 * getNum, getArea, getPrice, getCount and getIsState. The other fields are only stored and printed
 * by toString here.
 */
package com.obvivan.salehelper.fragment.personal.houseinfo;

import java.io.Serializable;

/**
 * Description :楼盘信息 DatasEntity
 */
public class DatasEntity implements Serializable  {

    private int id; // 房屋id 号
    private String huXing;// 户型
    private int danYuan;// 单元
    private String chaoXiang;// 朝向
    /**
     * Kept as text. HouseAdapter multiplies it by price after Double.parseDouble, so a non-empty
     * value must be a numeric string or parsing throws NumberFormatException. A null value passes
     * the empty-string check and reaches parseDouble, which throws NullPointerException.
     */
    private String area;// 面积
    /**
     * Also text, parsed the same way as area; an empty string in either field makes the adapter
     * show no total.
     */
    private String price;// 价格
    private int shi;// 室
    private int ting;// 厅
    private int wei;// 卫
    private int chu;// 厨
    private int tai;// 台
    /**
     * HouseAdapter shows this number as the row's room label by concatenating it with an empty
     * string.
     */
    private int num;// 房屋号
    private String imgpath;// 户型图片的路径
    private int ceng;// 层
    /**
     * HouseAdapter checks only the values 1 and 2 to pick the badge text and colours.
     */
    private int isState;// 1:可售;2:不可售
    private int loudong;// 楼栋号
    /**
     * The adapter treats 0 as no interest and blanks that row's count label.
     */
    private int count;// 意向意向次数
    private String lnum;// 楼栋号
    private String topic; // 楼盘名
    private int dealmony;

    
    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getDealmony() {
        return dealmony;
    }

    public void setDealmony(int dealmony) {
        this.dealmony = dealmony;
    }

    public String getLnum() {
        return lnum;
    }

    public void setLnum(String lnum) {
        this.lnum = lnum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setHuXing(String huXing) {
        this.huXing = huXing;
    }

    public void setDanYuan(int danYuan) {
        this.danYuan = danYuan;
    }

    public void setChaoXiang(String chaoXiang) {
        this.chaoXiang = chaoXiang;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShi(int shi) {
        this.shi = shi;
    }

    public void setTing(int ting) {
        this.ting = ting;
    }

    public void setWei(int wei) {
        this.wei = wei;
    }

    public void setChu(int chu) {
        this.chu = chu;
    }

    public void setTai(int tai) {
        this.tai = tai;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setCeng(int ceng) {
        this.ceng = ceng;
    }

    public void setIsState(int isState) {
        this.isState = isState;
    }

    public void setLoudong(int loudong) {
        this.loudong = loudong;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getHuXing() {
        return huXing;
    }

    public int getDanYuan() {
        return danYuan;
    }

    public String getChaoXiang() {
        return chaoXiang;
    }

    public String getArea() {
        return area;
    }

    public String getPrice() {
        return price;
    }

    public int getShi() {
        return shi;
    }

    public int getTing() {
        return ting;
    }

    public int getWei() {
        return wei;
    }

    public int getChu() {
        return chu;
    }

    public int getTai() {
        return tai;
    }

    public int getNum() {
        return num;
    }

    public String getImgpath() {
        return imgpath;
    }

    public int getCeng() {
        return ceng;
    }

    public int getIsState() {
        return isState;
    }

    public int getLoudong() {
        return loudong;
    }

    public int getCount() {
        return count;
    }

	@Override
	public String toString() {
		return "DatasEntity [id=" + id + ", huXing=" + huXing + ", danYuan="
				+ danYuan + ", chaoXiang=" + chaoXiang + ", area=" + area
				+ ", price=" + price + ", shi=" + shi + ", ting=" + ting
				+ ", wei=" + wei + ", chu=" + chu + ", tai=" + tai + ", num="
				+ num + ", imgpath=" + imgpath + ", ceng=" + ceng
				+ ", isState=" + isState + ", loudong=" + loudong + ", count="
				+ count + ", lnum=" + lnum + ", topic=" + topic + ", dealmony="
				+ dealmony + "]";
	}

}
