/*
 * Step record with private fields and plain accessors, nested in ResPersonInfo as its procesLines
 * list. It has no annotations, so Gson matches JSON keys to the field names exactly, and renaming
 * a field changes the key it reads. It implements Serializable, so it can travel inside Java
 * serialization.
 */
package com.obvivan.salehelper.entity;

import java.io.Serializable;

/**
 * 流程类
 *
 */
public class ResPersonDetail implements Serializable{
    /**
     * Gson reads the keys code, id, imgUrl1 to imgUrl3, name, recSum, remark and step.
     */
    private String code;
    private int id;
    private String imgUrl1;
    private String imgUrl2;
    private String imgUrl3;
    private String name;
    /**
     * An absent recSum or id key leaves that int at 0; absent string keys leave null.
     */
    private int recSum;
    private String remark;
    private String step;

    public void setCode(String code) {
        this.code = code;
    }

    public void setImgUrl2(String imgUrl2) {
        this.imgUrl2 = imgUrl2;
    }


    public void setImgUrl3(String imgUrl3) {
        this.imgUrl3 = imgUrl3;
    }

    public void setImgUrl1(String imgUrl1) {
        this.imgUrl1 = imgUrl1;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRecSum(int recSum) {
        this.recSum = recSum;
    }

    public String getCode() {
        return code;
    }

    public String getImgUrl2() {
        return imgUrl2;
    }

    public String getImgUrl3() {
        return imgUrl3;
    }

    public String getImgUrl1() {
        return imgUrl1;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getStep() {
        return step;
    }

    public int getId() {
        return id;
    }

    public int getRecSum() {
        return recSum;
    }
}
