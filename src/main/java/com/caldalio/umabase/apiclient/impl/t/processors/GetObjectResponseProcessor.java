/*
 * Contract for filling a GetObjectResult from a wrapped response: an optional meta-code error
 * check, which by default returns false without touching the result, and processResponseOk for the
 * normal path.
 */
package com.caldalio.umabase.apiclient.impl.t.processors;

import com.caldalio.umabase.util.net.GetObjectResult;

public interface GetObjectResponseProcessor<WRAP, RES> {
    default boolean processResponseMetaCodeError(WRAP response, GetObjectResult<RES> res) throws Exception {
        return false;
    }

    void processResponseOk(WRAP response, GetObjectResult<RES> res) throws Exception;
}
