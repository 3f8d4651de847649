/*
 * Mutable holder for one saved login: id, account, password, name, avatar, token and houses. Each
 * has a getter and a setter with no checks, so any String field may be null, and id is 0 until
 * set.
 */
package com.obvivan.salehelper.entity;

/**
 * 本机保存过的登录账号(表 tb_users 的一行)
 */
public class Account {

    private int id;
    private String account;
    private String password;
    private String name;
    private String avatar;
    private String token;
    private String houses;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHouses() {
        return houses;
    }

    public void setHouses(String houses) {
        this.houses = houses;
    }
}
