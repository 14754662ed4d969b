/*
 * Single-method callback that delivers one value of type T to a listener.
 */
package com.h916904335.mvh.widget;

public interface MyDialogResult<T> {

    void onDataResult(T object);
}
