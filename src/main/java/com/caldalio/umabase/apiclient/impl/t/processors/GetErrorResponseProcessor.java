/*
 * Contract for turning a wrapped response into an error string; the default meta-code check
 * reports no error.
 */
package com.caldalio.umabase.apiclient.impl.t.processors;

public interface GetErrorResponseProcessor<WRAP> {

    default boolean processResponseMetaCodeError(WRAP response) {
        return false;
    }

    String processResponse(WRAP response) throws Exception;
}
