/*
 * Status metadata shared by the response wrappers: a numeric code plus error text and a validation
 * URL.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips unknown incoming properties here instead of failing the whole mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMetaBean {
    public int code;
    public String errorDetail;
    public String errorMessage;
    public String validationURL;

    @Override
    public String toString() {
        return "Meta [code=" + code + ", errorDetail=" + errorDetail + ", errorMessage=" + errorMessage
                + ", validationURL=" + validationURL + "]";
    }
}
