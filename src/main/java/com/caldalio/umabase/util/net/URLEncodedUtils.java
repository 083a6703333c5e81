package com.caldalio.umabase.util.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes query parameters into "name=value&..." (application/x-www-form-urlencoded) and reads
 * them back from a URL.
 */
public class URLEncodedUtils
{
    /**
     * Returns "n1=v1&n2=v2..." with names and values encoded in the given charset, in list order.
     * A null value gives "name=" (an empty value).
     */
    public static String format (List<NameValuePair> params, String encoding) throws UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder ();
        if (params != null) {
            for (NameValuePair p : params) {
                if (p == null || p.getName () == null) {
                    continue;
                }
                if (sb.length () > 0) {
                    sb.append ('&');
                }
                sb.append (URLEncoder.encode (p.getName (), encoding));
                sb.append ('=');
                if (p.getValue () != null) {
                    sb.append (URLEncoder.encode (p.getValue (), encoding));
                }
            }
        }
        return sb.toString ();
    }

    /**
     * Appends the encoded params to the url: after "?" or, when the url already has a query, after
     * "&". With no params the url is returned as given.
     */
    public static String encodeURL (String url, List<NameValuePair> params, String encoding) throws UnsupportedEncodingException
    {
        String query = format (params, encoding);
        if (query.length () == 0) {
            return url;
        }
        if (url.indexOf ('?') < 0) {
            return url + "?" + query;
        }
        if (url.endsWith ("?") || url.endsWith ("&")) {
            return url + query;
        }
        return url + "&" + query;
    }

    /**
     * Reads the query params of a url (the part after "?", up to any "#") into a map of decoded
     * names and values; a name without "=" gets an empty value. A url without a query gives an
     * empty map.
     */
    public static Map<String, String> parseURLParams (String url, String encoding) throws UnsupportedEncodingException
    {
        Map<String, String> params = new LinkedHashMap<> ();
        if (url == null) {
            return params;
        }
        int q = url.indexOf ('?');
        if (q < 0) {
            return params;
        }
        String query = url.substring (q + 1);
        int hash = query.indexOf ('#');
        if (hash >= 0) {
            query = query.substring (0, hash);
        }
        for (String pair : query.split ("&")) {
            if (pair.length () == 0) {
                continue;
            }
            int eq = pair.indexOf ('=');
            String name = eq < 0 ? pair : pair.substring (0, eq);
            String value = eq < 0 ? "" : pair.substring (eq + 1);
            params.put (URLDecoder.decode (name, encoding), URLDecoder.decode (value, encoding));
        }
        return params;
    }
}
