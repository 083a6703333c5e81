/*
 * Reports whether a property's lazy delegate has run, reading the delegate through reflection and
 * then restoring the property's accessibility.
 */
package com.raltabex.extensions

import kotlin.Lazy
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible

inline val KProperty0<*>.isLazyInitialized: Boolean
    get() {
        val oldAccessible = isAccessible
        isAccessible = true
        val delegate = getDelegate()
        isAccessible = oldAccessible
        // A property with no delegate (null) or a non-lazy delegate counts as initialized.
        if (delegate !is Lazy<*>) return true
        return delegate.isInitialized()
    }
