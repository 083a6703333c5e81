/*
 * A checked exception that carries only a description as its message.
 */
package com.caldalio.umabase.apiclient.impl.t.exceptions;

public class PaymentDebtException extends Exception {
    public PaymentDebtException(String description) {
        super(description);
    }
}
