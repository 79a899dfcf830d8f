/*
 * Callback that receives a width and a height as two ints.
 */
package com.ixvavan.readbook.interfaces;

public interface OnLayoutWidthHeihtListener {
    public void onLayout(int width,int heigth);
}
