/*
 * A checked exception that adds no fields or constructors of its own.
 */
package com.caldalio.umabase.apiclient.impl.t.exceptions;

public class InvalidAPITokenException extends Exception {
}
