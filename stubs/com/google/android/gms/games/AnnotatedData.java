/*
 * Stand-in for Google Play Games services' AnnotatedData (play-services-games is not served): the
 * data a load gave.
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
