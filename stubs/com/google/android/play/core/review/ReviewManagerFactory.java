// Stand-in for com.google.android.play.core.review.ReviewManagerFactory of Play Core's in-app review
// (not served). The review dialog is shown by the Play Store app, which this device lacks: the
// manager made here runs the flow to its end without showing anything, as Play Core's
// FakeReviewManager does.
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.play.core.review.testing.FakeReviewManager;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new FakeReviewManager(context);
    }
}
