/*
 * Three format codes, each defaulting to 1; as a plain class, instances compare by identity, not
 * by values.
 */
package com.telravio.dscore.data.config.requests

class DsAssistanceDateRequest(var typeFormat: Int? = 1,
                              var dateFormat: Int? = 1,
                              var timeFormat: Int? = 1) {

}
