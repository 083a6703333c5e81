/*
 * Maps a list element by element with the wrapped mapper, but reports an empty result as null.
 */
package com.telravio.dscore.utils.wrappers

import com.telravio.dscore.interfaces.wrapper.Mapper

internal class NullableOutputListMapperImpl<I, O>(private val mapper: Mapper<I, O>) :
    NullableOutputListMapper<I, O> {

    override fun mapInvert(input: List<O>?): List<I> {
        TODO("not implemented")
    }

    /**
     * For example, [] gives null, while [a, b] gives [map(a), map(b)].
     */
    override fun map(input: List<I>): List<O>? = if (input.isEmpty()) null else input.map { mapper.map(it) }

}
