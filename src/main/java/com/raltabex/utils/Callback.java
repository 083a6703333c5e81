package com.raltabex.utils;

/**
 * Single-method callback receiving one value of type T.
 */
public interface Callback<T> {
    void callback(T value);
}
