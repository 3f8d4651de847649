/*
 * Customer record parsed as a single Response payload, and also nested in lists by ResHome,
 * RespHomeAccept and other response classes. It adds label, payment, referee, staff and timing
 * values to the inherited Person fields, each read from the JSON key in its annotation. Many keys
 * differ from the Java names, so a field may be renamed freely, but its annotation string must
 * keep matching the server. sortLetters is the one unannotated field.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obvivan.salehelper.http.Response;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 客户详情基类
 *
 */
public class ResCustomerInfo extends Person implements IResBase {
    @SerializedName("refereeName")
    public String refereeName;
    @SerializedName("refereePhone")
    public String refereePhone;

    //标签
    @SerializedName("allotOrGrab")
    public int allotOrGrab;

    /**
     * This is a boxed Double, so it is null when the key is absent, whereas the int fields fall
     * back to 0.
     */
    @SerializedName("paymoneySum")
    public Double paymoneySum;

    /**
     * The JSON key labelName lands in type and labelId in typeId; the Java name is free to change,
     * but the key string is not.
     */
    @SerializedName("labelName")
    public String type;

    @SerializedName("labelId")
    public int typeId;

    @SerializedName("labelSquareName")
    public String area;

    @SerializedName("labelSquareId")
    public int areaId;

    /**
     * Keys here mix snake_case and camelCase, and each string must match the server's spelling
     * exactly.
     */
    @SerializedName("label_floor")
    public String house;

    @SerializedName("familyInfo")
    public int familyInfo;

    @SerializedName("car")
    public int car;

    @SerializedName("firstPay")
    public int firstPay;

    @SerializedName("hxrequery")
    public int hxrequery;

    @SerializedName("intention")
    public int intention;

    @SerializedName("label_use_name")
    public String action;

    @SerializedName("label_factor_name")
    public String cause;

    @SerializedName("labelFamilyinfo")
    public String labelFamilyinfo;

    @SerializedName("labelCar")
    public String labelCar;

    @SerializedName("labelFirstpay")
    public String labelFirstpay;

    @SerializedName("labelHxrequery")
    public String labelHxrequery;

    @SerializedName("labelFactorId")
    public int causeId;

    @SerializedName("labelUseId")
    public int actionId;

    @SerializedName("relationContent")
    public String relationContent;

    @SerializedName("processTime")
    public String processTime;

    @SerializedName("signTime")
    public String signTime;

    @SerializedName("remarks")
    public String remarks;

    @SerializedName("returnTime")
    public String returnTime;

    @SerializedName("outTime")
    public int outTime;

    @SerializedName("newroomNumber_name")
    public String newroomNumber_name;

    @SerializedName("paymoneyTime")
    public String payMoneyTime;
    /**返回现金*/
    @SerializedName("reward")
    public Double reward;
    /**推荐成功时间*/
    @SerializedName("refereeTime")
    public String refereeTime;
    @SerializedName("rec_name")
    public String rec_name;
    @SerializedName("stageName")
    public String stageName;


    @SerializedName("stage")
    public int stage;
    @SerializedName("applyId")
    public int applyId;
    @SerializedName("staffId")
    public int staffId;
    @SerializedName("staffName")
    public String staffName;
    @SerializedName("propertyName")
    public String propertyName;
    @SerializedName("applyDate")
    public String applyDate;
    @SerializedName("allotTime")
    public String allotTime;

    /**
     * Gson builds this nested list of RelationInfo from the JSON array lines; it is null if the
     * key is absent.
     */
    @SerializedName("lines")
    public List<RelationInfo> lines;

    @SerializedName("refereeId")
    public String refereeId;

    @SerializedName("dealmony")
    public int dealmony;

    @SerializedName("roomNumber")
    public int roomNumber;

    @SerializedName("reqpayTime")
    public String reqpayTime;

    @SerializedName("staff_name")
    public String staff_name;

    /**
     * It has no annotation, so Gson maps it by its own field name; the accessors below read and
     * write it.
     */
    private String sortLetters;  //显示数据拼音的首字母

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }


    public ResCustomerInfo() {
    }

    /**
     * Asks for a Response holding one ResCustomerInfo, not a list.
     */
    @Override
    public Type getTokenType() {
        return new TypeToken<Response<ResCustomerInfo>>() {
        }.getType();
    }
}
