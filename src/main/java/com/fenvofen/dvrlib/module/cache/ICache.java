/*
 * A cache with string keys, generic over the stored type.
 */
package com.fenvofen.dvrlib.module.cache;

public interface ICache<T> {

    T get(String url);

    void put(String url, T data);
}
