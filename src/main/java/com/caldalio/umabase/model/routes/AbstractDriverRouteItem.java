/*
 * Abstract base for route list items; TYPE_HEADER and TYPE_ROUTE tell the two item kinds apart.
 */
package com.caldalio.umabase.model.routes;

public abstract class AbstractDriverRouteItem {

    public final static int TYPE_HEADER = 0;
    public final static int TYPE_ROUTE = 1;

}
