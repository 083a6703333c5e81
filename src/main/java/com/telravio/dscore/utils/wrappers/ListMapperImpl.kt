/*
 * Lifts a single-item mapper to lists, applying it to each element in order, in both directions.
 */
package com.telravio.dscore.utils.wrappers

import com.telravio.dscore.interfaces.wrapper.Mapper

internal class ListMapperImpl<I, O>(private val mapper: Mapper<I, O>) :
        ListMapper<I, O> {

    /**
     * An empty list gives an empty list.
     */
    override fun map(input: List<I>) = input.map { mapper.map(it) }

    override fun mapInvert(input: List<O>) = input.map { mapper.mapInvert(it) }
}
