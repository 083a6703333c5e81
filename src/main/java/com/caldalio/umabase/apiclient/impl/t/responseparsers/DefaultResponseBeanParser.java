/*
 * Parses a response body, from either a stream or a string, into an instance of the class given at
 * construction by delegating both overloads to JSONUtils.readBean.
 */
package com.caldalio.umabase.apiclient.impl.t.responseparsers;

import com.caldalio.umabase.util.JSONUtils;

import java.io.InputStream;

public class DefaultResponseBeanParser implements ITResponseBeanParser {

    private Class clazz;

    public DefaultResponseBeanParser(Class clazz) {
        this.clazz = clazz;
    }

    @Override
    public Object parseObject(InputStream input) throws Throwable {
        return JSONUtils.readBean(input, this.clazz);
    }

    @Override
    public Object parseObject(String input) throws Throwable {
        return JSONUtils.readBean(input, this.clazz);
    }

    /**
     * Returns true because the String overload parses just like the stream one.
     */
    @Override
    public boolean supportsStringInput() {
        return true;
    }
}
