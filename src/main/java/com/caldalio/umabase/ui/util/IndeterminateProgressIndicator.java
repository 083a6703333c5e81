/*
 * Contract for showing and hiding a progress indicator with no measurable completion.
 */
package com.caldalio.umabase.ui.util;

public interface IndeterminateProgressIndicator {
    void showProgress();

    void hideProgress();
}
