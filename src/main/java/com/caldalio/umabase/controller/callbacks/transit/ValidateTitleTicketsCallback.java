/*
 * Delivers the result object of a title ticket validation, or an error message if it fails.
 */
package com.caldalio.umabase.controller.callbacks.transit;

import com.caldalio.umabase.model.transit.ValidateTitleTicketsResult;

public interface ValidateTitleTicketsCallback {
    void onTitleTicketValidationOk(ValidateTitleTicketsResult validateTitleTicketsResult);
    void onTitleTicketValidationError(String error);
}
