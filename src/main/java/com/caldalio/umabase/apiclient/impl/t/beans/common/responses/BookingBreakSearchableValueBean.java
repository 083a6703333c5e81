/*
 * Holds one searchable entry: a boxed id and authorization group number, plus project key, title
 * and keywords strings. toString prints every field.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

public class BookingBreakSearchableValueBean {

    /**
     * Boxed Long and Integer let id and idAuthorizationGroup be null, which toString prints as
     * "null".
     */
    public Long id;
    public Integer idAuthorizationGroup;
    public String keyProject;
    public String title;
    public String keywords;

    @Override
    public String toString() {
        return "BookingBreakSearchableValueBean{" +
                "id=" + id +
                ", idAuthorizationGroup=" + idAuthorizationGroup +
                ", keyProject='" + keyProject + '\'' +
                ", title='" + title + '\'' +
                ", keywords='" + keywords + '\'' +
                '}';
    }
}
