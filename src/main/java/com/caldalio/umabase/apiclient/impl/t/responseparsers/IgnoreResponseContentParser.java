/*
 * Discards response content: both overloads return a fresh placeholder Object without reading the
 * input, and string input is reported as supported.
 */
package com.caldalio.umabase.apiclient.impl.t.responseparsers;

import java.io.InputStream;

public class IgnoreResponseContentParser implements ITResponseBeanParser {

    @Override
    public Object parseObject(InputStream input) throws Throwable {
        return new Object();
    }

    @Override
    public Object parseObject(String input) throws Throwable {
        return new Object();
    }

    @Override
    public boolean supportsStringInput() {
        return true;
    }
}
