/*
 * Serializable record of one housing unit, where each of its twenty private fields has a getter
 * and a setter and toString prints every one. Numeric attributes are ints that read 0 when unset,
 * while area, price, lnum and others stay unparsed strings.
 */
package com.obvivan.salehelper.entity.customerbeans.housebeans;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, the JVM derives one from the class structure, so adding,
 * removing or retyping a field changes it and earlier serialized copies no longer load.
 */
public class DatasEntity implements Serializable {


	private int id;
	private String huXing;
	private int danYuan;
	private String chaoXiang;
	/**
	 * area and price are Strings, so their setters accept any text; a caller doing arithmetic must
	 * parse them and handle null or non-numeric values.
	 */
	private String area;
	private String price;
	private int shi;
	private int ting;
	private int wei;
	private int chu ;
	private int tai;
	private int num;
	private String imgpath;
	private int ceng;
	private int isState;
	private int loudong;
	private int count;
	private String lnum;
	private String topic;
	/**
	 * dealmony is an int, unlike price, so it holds whole amounts only and cannot be null; an
	 * unset value reads as 0.
	 */
	private int dealmony;



	/**
	 * @return topic
	 */

	public String getTopic() {
		return topic;
	}
	/**
	 * @param topic the topic to set
	 */
	public void setTopic(String topic) {
		this.topic = topic;
	}
	/**
	 * @return dealmony
	 */

	public int getDealmony() {
		return dealmony;
	}
	/**
	 * @param dealmony the dealmony to set
	 */
	public void setDealmony(int dealmony) {
		this.dealmony = dealmony;
	}
	/**
	 * @return lnum
	 */

	public String getLnum() {
		return lnum;
	}
	/**
	 * @param lnum the lnum to set
	 */
	public void setLnum(String lnum) {
		this.lnum = lnum;
	}
	/**
	 * Setters store the value as given, with no null or range checks.
	 */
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
	/**
	 * Written out field by field, so a new field is left out of the output until it is added here
	 * too.
	 */
	@Override
	public String toString() {
		return "DatasEntity [id=" + id + ", huXing=" + huXing + ", danYuan="
				+ danYuan + ", chaoXiang=" + chaoXiang + ", area=" + area
				+ ", price=" + price + ", shi=" + shi + ", ting=" + ting
				+ ", wei=" + wei + ", chu=" + chu+ ", tai=" + tai + ", num="
				+ num + ", imgpath=" + imgpath + ", ceng=" + ceng + ", isState=" + isState
				+ ", loudong=" + loudong + ", count=" + count +", lnum=" + lnum
				+ ", topic=" + topic + ", dealmony=" + dealmony +"]";
	}

}
