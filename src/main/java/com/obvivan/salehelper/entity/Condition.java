/*
 * A selectable id and name pair. toString returns the name, so a widget that shows items by
 * toString shows the name, or null when it is unset.
 */
package com.obvivan.salehelper.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 查询条件(置业顾问等)
 */
public class Condition {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    public Condition() {
    }

    public Condition(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
