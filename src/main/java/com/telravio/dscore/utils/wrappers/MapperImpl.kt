/*
 * Passes both map and mapInvert straight to the wrapped mapper and adds no logic of its own.
 */
package com.telravio.dscore.utils.wrappers

import com.telravio.dscore.interfaces.wrapper.Mapper

internal class MapperImpl<I, O>(private val mapper: Mapper<I, O>) :
        Mapper<I, O> {

    override fun map(input: I) = mapper.map(input)
    override fun mapInvert(input: O) = mapper.mapInvert(input)
}
