package com.caldalio.umabase.util.net;

/**
 * A GetObjectResult that also tells whether the failure was an IO (connection) error, so the
 * caller can keep the request and retry it later.
 */
public class GetObjectExtendedResult<T> extends GetObjectResult<T>
{
    private boolean ioError;

    public boolean isIOError ()
    {
        return ioError;
    }

    public void setIsIOError (boolean ioError)
    {
        this.ioError = ioError;
    }
}
