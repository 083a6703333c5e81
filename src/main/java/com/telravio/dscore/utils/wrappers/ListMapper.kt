/*
 * Names a mapper that converts whole lists of T into lists of U.
 */
package com.telravio.dscore.utils.wrappers

import com.telravio.dscore.interfaces.wrapper.Mapper

internal interface ListMapper<T, U> : Mapper<List<T>, List<U>>
