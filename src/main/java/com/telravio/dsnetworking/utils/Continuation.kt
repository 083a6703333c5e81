/*
 * Adapts the coroutine continuation interface to two abstract callbacks, splitting each Result
 * into a success call or a failure call.
 */
package com.telravio.dsnetworking.utils

/**
 * Subclasses must still supply the coroutine context, since only resumeWith is implemented here.
 */
abstract class Continuation<in T> : kotlin.coroutines.Continuation<T> {

    override fun resumeWith(result: Result<T>) {
        val exception = result.exceptionOrNull()
        if (exception == null) {
            // The cast is unchecked, so when T is nullable a successful null result reaches resume
            // as null.
            resume(result.getOrNull() as T)
        } else {
            resumeWithException(exception)
        }
    }

    abstract fun resume(result: T)
    abstract fun resumeWithException(exception: Throwable)

}
