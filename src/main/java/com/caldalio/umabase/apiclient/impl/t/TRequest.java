/*
 * Describes one HTTP call: its method, its target URL, optional query parameters or a body, the
 * parser for its response, and per-request flags. The static factories are the only way to build
 * it. A GET request folds its parameters into the URL, POST and PUT carry a byte body, and DELETE
 * carries neither. After construction only the prepared flag, the header overrides, the pin-check
 * bypass flag and the debug response can change.
 */
package com.caldalio.umabase.apiclient.impl.t;

import com.caldalio.umabase.apiclient.impl.t.responseparsers.ITResponseBeanParser;
import com.caldalio.umabase.util.net.NameValuePair;
import com.caldalio.umabase.util.net.URLEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class TRequest
{

    private final String url;
    /**
     * Equals url for body and DELETE requests; for GET it is url with params appended in UTF-8,
     * and getURL returns this field rather than url.
     */
    private final String urlWithQueryParams;
    private final List<NameValuePair> params;
    private byte [] requestBody;

    private String method;

    private ITResponseBeanParser beanParser;

    /**
     * Volatile so a value set on one thread is seen on others; setPrepared only ever sets it to
     * true, and nothing resets it.
     */
    private volatile boolean prepared = false;


    private HashMap<String, String> overridenHeaders; // Only allocated when used

    private volatile boolean bypassCertPinningCheck = false;
    private volatile String debugResponse;


    /**
     * Propagates UnsupportedEncodingException from the URL encoding done in the constructor; the
     * params list is also kept for getParams.
     */
    public static TRequest newGetRequest (String url, List<NameValuePair> params, ITResponseBeanParser beanParser) throws UnsupportedEncodingException
    {
        return new TRequest (url, "GET", params, beanParser);
    }

    public static TRequest newPostRequest (String url, byte [] body, ITResponseBeanParser beanParser)
    {
        return new TRequest (url, "POST", body, beanParser);
    }

    public static TRequest newPutRequest (String url, byte [] body, ITResponseBeanParser beanParser)
    {
        return new TRequest (url, "PUT", body, beanParser);
    }

    public static TRequest newDeleteRequest (String url, ITResponseBeanParser beanParser)
    {
        return new TRequest (url, "DELETE", beanParser);
    }

    //-------------------------------------------------------------
    //
    // Constructors
    //
    //-------------------------------------------------------------

    private TRequest (String url, String method, List<NameValuePair> params, ITResponseBeanParser beanParser) throws UnsupportedEncodingException
    {
        super ();
        this.url = url;
        // Encoding happens once here, so later changes to the params list show up in getParams but
        // never in getURL.
        this.urlWithQueryParams = URLEncodedUtils.encodeURL (url, params, "UTF-8");
        this.method = method;
        this.params = params;
        this.beanParser = beanParser;
    }

    private TRequest (String url, String method, byte [] requestBody, ITResponseBeanParser beanParser)
    {
        super ();
        this.url = url; // No query params allowed here
        this.urlWithQueryParams = url;
        this.method = method;
        this.requestBody = requestBody;
        this.beanParser = beanParser;
        // params is null for every non-GET request, so getParams returns null there; requestBody
        // likewise stays null for GET and DELETE.
        this.params = null;
    }

    private TRequest (String url, String method, ITResponseBeanParser beanParser)
    {
        super ();
        this.url = url; // No query params allowed here
        this.urlWithQueryParams = url;
        this.method = method;
        this.beanParser = beanParser;
        this.params = null;
    }

    //-------------------------------------------------------------
    //
    // Methods
    //
    //-------------------------------------------------------------

    public String getURL ()
    {
        return this.urlWithQueryParams;
    }

    public String getMethod ()
    {
        return this.method;
    }

    public byte [] getRequestBody ()
    {
        return requestBody;
    }

    public ITResponseBeanParser getBeanParser ()
    {
        return beanParser;
    }

    public List<NameValuePair> getParams ()
    {
        return this.params;
    }

    public boolean isPrepared ()
    {
        return prepared;
    }

    public void setPrepared ()
    {
        prepared = true;
    }

    public synchronized void overrideHeader (String headerName, String headerValue)
    {
        if (overridenHeaders == null)
        {
            overridenHeaders = new HashMap<String, String> (2);
        }

        // A second call with the same header name replaces the earlier value.
        overridenHeaders.put (headerName, headerValue);
    }

    /**
     * Returns null until the first overrideHeader call, so callers must check for null before
     * iterating.
     */
    public HashMap<String, String> getOverridenHeaders ()
    {
        return overridenHeaders;
    }

    public void setBypassCertPinningCheck (boolean bypassCertPinningCheck)
    {
        this.bypassCertPinningCheck = bypassCertPinningCheck;
    }

    public boolean isBypassCertPinningCheck ()
    {
        return bypassCertPinningCheck;
    }

    public void setDebugResponse (String debugResponse)
    {
        this.debugResponse = debugResponse;
    }

    public String getDebugResponse ()
    {
        return debugResponse;
    }
}
