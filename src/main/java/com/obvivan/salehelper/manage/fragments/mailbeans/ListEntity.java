/*
 * Holds a string `first` and a list of MailEntity under `data`, with plain getters and setters and
 * a toString that prints both fields.
 */
package com.obvivan.salehelper.manage.fragments.mailbeans;

import java.util.List;

public class ListEntity {

    private String first;
    private List<MailEntity> data;
    @Override
    public String toString() {
        return "ListEntity{" +
                "first='" + first + '\'' +
                ", data=" + data +
                '}';
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public List<MailEntity> getData() {
        return data;
    }

    public void setData(List<MailEntity> data) {
        this.data = data;
    }
}
