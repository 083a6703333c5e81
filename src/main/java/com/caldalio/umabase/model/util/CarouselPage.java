/*
 * One page of an image carousel, holding a title and the URL of its image. Both strings stay null
 * until their setters run.
 */
package com.caldalio.umabase.model.util;

/**
 * A page of an image carousel.
 */
public class CarouselPage {

    private String title;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
