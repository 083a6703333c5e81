/*
 * Kinds of user mapped to fixed integers from 0 to 3, for example GOOGLE to 3.
 */
package com.telravio.dsnetworking.enums

enum class DSUsers(val value: Int) {
    ANONYMOUS(0),
    DS(1),
    FACEBOOK(2),
    GOOGLE(3);
}
