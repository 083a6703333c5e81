/*
 * Success delivers the title array and the title tag array in one call, while failure passes only
 * a message.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.TransitTitle;
import com.caldalio.umabase.model.transit.TransitTitleTag;

public interface GetTransitTitlesCallback {
    void onGetTransitTitlesOk(TransitTitle[] titles, TransitTitleTag[] titleTags);
    void onGetTransitTitlesError(String error);
}
