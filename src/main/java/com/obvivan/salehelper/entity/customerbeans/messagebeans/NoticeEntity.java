/*
 * Read-only notice with content, time, title and proInfor strings; toString prints all four.
 */
package com.obvivan.salehelper.entity.customerbeans.messagebeans;

public class NoticeEntity {
    /**
     * All four are declared in one statement, start as null and have no setters.
     */
    private String content, time, title,proInfor;

    public String getContent()
    {
        return content;
    }

    public String getTime()
    {
        return time;
    }

    public String getTitle()
    {
        return title;
    }

    public String getProInfor()
    {
        return proInfor;
    }

    @Override
    public String toString() {
        return "NoticeEntity [content=" + content + ", time=" + time
                + ", title=" + title + ", proInfor=" + proInfor + "]";
    }


}
