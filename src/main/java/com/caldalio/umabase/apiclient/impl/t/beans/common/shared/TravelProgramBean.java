/*
 * Travel program descriptor with display and link strings, an int linkType and a long array
 * termsRequired. It has no toString.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class TravelProgramBean {
    public long id;
    public String type;
    public String name;
    public String link;
    public String iconUrl;
    public int linkType;
    public long[] termsRequired;
}
