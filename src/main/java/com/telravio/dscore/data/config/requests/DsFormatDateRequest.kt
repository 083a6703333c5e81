/*
 * Has the same fields and defaults of 1 as DsAssistanceDateRequest, but is a separate, unrelated
 * type.
 */
package com.telravio.dscore.data.config.requests

class DsFormatDateRequest(var typeFormat: Int? = 1,
                          var dateFormat: Int? = 1,
                          var timeFormat: Int? = 1) {

}
