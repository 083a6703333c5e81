/*
 * Holds an array of card number prefix strings, and toString prints it through Arrays.toString,
 * giving "null" for a null array.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.responses;

import java.util.Arrays;

public class CardConditionsBean {

    public String[] prefixNumbers;

    @Override
    public String toString() {
        return "CardConditionsBean{" +
                "prefixNumbers=" + Arrays.toString(prefixNumbers) +
                '}';
    }
}
