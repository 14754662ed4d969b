/*
 * Generic callback that hands one result value of type T to its caller.
 */
package com.h916904335.mvh.interf;

public interface IDialogResultListener <T> {
    void onDataResult(T data);
}
