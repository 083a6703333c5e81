/*
 * Reuses ResponseMetaBean alone, and its toString nests the meta's own bracketed rendering.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

//Only Includes metadata / errors
public class SimpleResponseBean {
    public ResponseMetaBean meta;

    @Override
    public String toString() {
        return "SimpleResponseBean [meta=" + meta + "]";
    }
}
