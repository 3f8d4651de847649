/*
 * Mutable holder that pairs a string called first with a list of ResCustomerInfo records, set and
 * read through plain getters and setters.
 */
package com.obvivan.salehelper.entity.customerbeans;

import com.obvivan.salehelper.entity.ResCustomerInfo;

import java.util.List;

public class DatasEntity
{

    private String first;

    private List<ResCustomerInfo> data;

    public String getFirst()
    {
        return first;
    }

    public void setFirst(String first)
    {
        this.first = first;
    }

    public List<ResCustomerInfo> getData()
    {
        return data;
    }

    public void setData(List<ResCustomerInfo> data)
    {
        this.data = data;
    }

    @Override
    public String toString()
    {
        // Builds its text from the list's own toString, so each element's string form appears
        // inside; a null first or data prints as null.
        return "DatasEntity [first=" + first + ", data=" + data + "]";
    }


}
