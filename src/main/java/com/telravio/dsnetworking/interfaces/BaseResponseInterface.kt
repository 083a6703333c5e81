/*
 * Requires implementers to expose a mutable DSErrorResponse that may be null, so readers must
 * null-check it.
 */
package com.telravio.dsnetworking.interfaces

import com.telravio.dsnetworking.responses.DSErrorResponse

interface BaseResponseInterface {
    var response: DSErrorResponse?
}
