package com.caldalio.umabase.util.net;

/**
 * Result of a call that fetches one object: the object, or the error message when it failed.
 */
public class GetObjectResult<T>
{
    private T requestedObject;
    private String error;

    public T getRequestedObject ()
    {
        return requestedObject;
    }

    public void setRequestedObject (T requestedObject)
    {
        this.requestedObject = requestedObject;
    }

    public String getError ()
    {
        return error;
    }

    public void setError (String error)
    {
        this.error = error;
    }
}
