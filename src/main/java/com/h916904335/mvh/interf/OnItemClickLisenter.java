/*
 * Callback that reports a click on the item at a given position.
 */
package com.h916904335.mvh.interf;

public interface OnItemClickLisenter {
    void onItemClick(int position);
}
