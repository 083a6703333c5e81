// Stand-in for com.google.android.play.core.review.ReviewInfo of Play Core's in-app review (not
// served): the ticket that a review flow is launched with.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
    protected ReviewInfo() {
    }
}
