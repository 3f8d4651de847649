/*
 * Serializable message record with customer, referee, consultant, property and status details plus
 * image data. It has getters but no setters or constructor, so its fields can only be filled
 * through reflection, such as by a JSON library or Java deserialization. Any field absent from the
 * source stays null or 0.
 */
package com.obvivan.salehelper.entity.customerbeans.messagebeans;

import com.obvivan.salehelper.entity.ResCustomerInfo;

import java.io.Serializable;
import java.util.List;

public class DatasEntity implements Serializable {


    /**
     * The fixed serialVersionUID keeps serialized copies readable after compatible field changes;
     * changing the number makes older serialized forms fail to load.
     */
    private static final long serialVersionUID = 6015679801599860416L;
    private String dealmoney;


    /**
     * Reads a field declared further down; Java resolves fields across the whole class body, so
     * placement has no effect.
     */
    public int getStatu() {
        return statu;
    }


    /**
     * @return dealmoney
     */

    public String getDealmoney() {
        return dealmoney;
    }

    private List<String> imagesList;


    /**
     * @return imagesList
     */

    public List<String> getImagesList() {
        return imagesList;
    }

    /**
     * @return applicantStage
     */

    public int getApplicantStage() {
        return applicantStage;
    }

    /**
     * Java serialization of this object also needs the nested ResCustomerInfo below to be
     * serializable, or writing it fails.
     */
    private String title;
    //带人看房记录
    private ResCustomerInfo vrecommendRecord;
    //报备人手机
    private String refereePhone;
    private int id;
    //推荐带看表id
    private int recomid;
    private int refereeid;
    private int applicantStage;
    private int staffId;    //置业顾问id
    private String staffName;  //置业顾问名称
    private String refereeName;  //报备人名称
    /**
     * addTime, applicantTime and auditTime are plain strings that are never parsed here, so their
     * format is whatever the source sends.
     */
    private String addTime;
    private int statu;
    private String applicantTime; //申请时间
    private String auditTime; //审核时间
    private String name;//客户名称
    private String phone;   //客户电话
    private int propertyId; //项目id
    private String propertyName;//项目名称
    private String propertyAddress;//项目地址
    private String developerName; //开发商名称
    private String images; //项目封面图片
    private String remark;//备注
    private String statuName;

    /**
     * These two keep underscored names, unlike the camelCase fields, so a name-matching
     * deserializer only fills them from identically underscored keys.
     */
    private String propertyresource_id;
    private String propertyresource_name;
    /**
     * @return propertyresource_id
     */

    public String getPropertyresource_id() {
        return propertyresource_id;
    }

    /**
     * @return propertyresource_name
     */

    public String getPropertyresource_name() {
        return propertyresource_name;
    }

    public String getTitle()
    {
        return title;
    }

    public ResCustomerInfo getVrecommendRecord()
    {
        return vrecommendRecord;
    }

    public String getRefereePhone()
    {
        return refereePhone;
    }

    public int getId()
    {
        return id;
    }

    public int getRecomid()
    {
        return recomid;
    }

    public int getRefereeid()
    {
        return refereeid;
    }

    public int getStaffId()
    {
        return staffId;
    }

    public String getStaffName()
    {
        return staffName;
    }

    public String getRefereeName()
    {
        return refereeName;
    }

    public String getAddTime()
    {
        return addTime;
    }

    public String getApplicantTime()
    {
        return applicantTime;
    }

    public String getAuditTime()
    {
        return auditTime;
    }

    public String getName()
    {
        return name;
    }

    public String getPhone()
    {
        return phone;
    }

    public int getPropertyId()
    {
        return propertyId;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String getPropertyAddress()
    {
        return propertyAddress;
    }

    public String getDeveloperName()
    {
        return developerName;
    }

    public String getImages()
    {
        return images;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getStatuName()
    {
        return statuName;
    }

}
