/*
 * Names a list mapper whose output list may be null.
 */
package com.telravio.dscore.utils.wrappers

import com.telravio.dscore.interfaces.wrapper.Mapper

internal interface NullableOutputListMapper<T, U> : Mapper<List<T>, List<U>?>
