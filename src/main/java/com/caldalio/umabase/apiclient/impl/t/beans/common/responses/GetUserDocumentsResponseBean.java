/*
 * Wraps an array of UserDocumentBean documents, and toString lists them through Arrays.toString,
 * which prints "null" for a null array and "[]" for an empty one.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import com.caldalio.umabase.apiclient.impl.t.beans.common.shared.UserDocumentBean;

import java.util.Arrays;

public class GetUserDocumentsResponseBean {

    public UserDocumentBean[] documents;

    @Override
    public String toString() {
        return "GetUserDocumentsResponseBean{" +
                "documents=" + Arrays.toString(documents) +
                '}';
    }
}
