/*
 * Callback for requesting more route items from the server, passing sinceId.
 */
package com.caldalio.umabase.ui.adapters.routes;

public interface IDriverRoutesPagingCallback {
    void fetchMoreItemsFromServer(String sinceId);
}
