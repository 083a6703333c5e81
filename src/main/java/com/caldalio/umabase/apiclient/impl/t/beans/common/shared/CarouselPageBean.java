/*
 * One carousel page with a title and an image URL, and toString quotes both strings.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.shared;

public class CarouselPageBean {
    public String title;
    public String imageUrl;

    @Override
    public String toString() {
        return "CarouselPageBean{" +
                "title='" + title + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }


}
