/*
 * Round-trips name/value pairs through URLEncodedUtils. encodeURL appends the formatted pairs
 * after "&" to a URL that already has a query, and parseURLParams reads all four parameters back,
 * ignoring a trailing fragment.
 */
package com.caldalio.umabase.util.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class URLEncodedUtilsTest {
    @Test
    public void paramsEncodedIntoAUrlAreReadBack() throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        // The value holds "&", ":", "=", "?" and a euro sign, which must be percent-encoded in
        // UTF-8 to come back as one value.
        params.add(new NameValuePair("navMessage", "Pago & reserva: 10 € = ok?"));
        params.add(new NameValuePair("idTravelProgram", 42L));
        params.add(new NameValuePair("userLat", 40.4168));

        String url = URLEncodedUtils.encodeURL("http://localhost/auth?navHint=endOK", params, "UTF-8");
        assertEquals("http://localhost/auth?navHint=endOK&" + URLEncodedUtils.format(params, "UTF-8"), url);

        // Without the "#top" fragment being dropped, the last value would read "40.4168#top".
        Map<String, String> read = URLEncodedUtils.parseURLParams(url + "#top", "UTF-8");
        assertEquals(4, read.size());
        assertEquals("endOK", read.get("navHint"));
        assertEquals("Pago & reserva: 10 € = ok?", read.get("navMessage"));
        assertEquals("42", read.get("idTravelProgram"));
        assertEquals("40.4168", read.get("userLat"));
    }
}
