/*
 * Names a list mapper whose input list may be null.
 */
package com.telravio.dscore.utils.wrappers

import com.telravio.dscore.interfaces.wrapper.Mapper

internal interface NullableInputListMapper<T, U> : Mapper<List<T>?, List<U>>
