// Stand-in for com.google.android.play.core.review.testing.FakeReviewManager of Play Core's in-app
// review (not served): the request gives a review ticket and the launch completes, with nothing
// shown.
package com.google.android.play.core.review.testing;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;

public class FakeReviewManager implements ReviewManager {
    private ReviewInfo issued;

    public FakeReviewManager(Context context) {
    }

    @Override
    public Task<ReviewInfo> requestReviewFlow() {
        Task<ReviewInfo> task = new Task<>();
        issued = new ReviewInfo() {
        };
        task.setResult(issued);
        return task;
    }

    /** As in Play Core, a ticket that this manager did not issue is refused. */
    @Override
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Task<Void> task = new Task<>();
        if (reviewInfo == null || reviewInfo != issued) {
            task.setException(new IllegalArgumentException("ReviewInfo was not issued by this manager"));
        } else {
            task.setResult(null);
        }
        return task;
    }
}
