/*
 * Callback that reports a change in number for the item at a position.
 */
package com.h916904335.mvh.interf;

public interface INumberChangeInter {
    void onNumberChange(int position);
}
