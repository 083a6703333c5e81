package com.telravio.dscore.interfaces.wrapper

interface Mapper<I, O> {
    fun map(input: I): O

    fun mapInvert(input: O): I
}
