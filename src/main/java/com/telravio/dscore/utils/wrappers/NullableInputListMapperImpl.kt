/*
 * Maps a possibly null list element by element with the wrapped mapper.
 */
package com.telravio.dscore.utils.wrappers

import com.telravio.dscore.interfaces.wrapper.Mapper

internal class NullableInputListMapperImpl<I, O>(private val mapper: Mapper<I, O>) :
    NullableInputListMapper<I, O> {

    override fun mapInvert(input: List<O>): List<I> {
        TODO("not implemented")
    }

    /**
     * A null input gives an empty list rather than null, so the result is never null.
     */
    override fun map(input: List<I>?): List<O> = input?.map { mapper.map(it) } ?: emptyList()

}
