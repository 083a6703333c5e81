/*
 * Parses a response body into an object from a stream or, when supportsStringInput is true, from a
 * string.
 */
package com.caldalio.umabase.apiclient.impl.t.responseparsers;

import java.io.InputStream;

public interface ITResponseBeanParser {
    Object parseObject(InputStream input) throws Throwable;
    Object parseObject(String input) throws Throwable;
    boolean supportsStringInput();
}
