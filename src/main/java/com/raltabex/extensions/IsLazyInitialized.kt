package com.raltabex.extensions

import kotlin.Lazy
import kotlin.reflect.KProperty0
import kotlin.reflect.jvm.isAccessible

inline val KProperty0<*>.isLazyInitialized: Boolean
    get() {
        if (this !is Lazy<*>) return true
        val oldAccessible = isAccessible
        // getDelegate needs the property accessible; the previous accessibility is restored
        // afterwards.
        isAccessible = true
        val isInit = (getDelegate() as Lazy<*>).isInitialized()
        isAccessible = oldAccessible
        return isInit
    }
