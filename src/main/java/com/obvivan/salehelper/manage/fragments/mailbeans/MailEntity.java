/*
 * Address-book entry with id, name, role name, a sex code, face and phone. It exposes getters
 * only; nothing in it sets the fields.
 */
package com.obvivan.salehelper.manage.fragments.mailbeans;

/**
 * 通讯录中的一人(或一个群)
 */
public class MailEntity {

    private String id;
    private String name;
    private String rolename;
    /** 0:男 */
    private int sex;
    private String face;
    private String phone;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRolename() {
        return rolename;
    }

    public int getSex() {
        return sex;
    }

    public String getFace() {
        return face;
    }

    public String getPhone() {
        return phone;
    }
}
