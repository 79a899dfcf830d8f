/*
 * Callback contract for a window focus change, passed as a boolean.
 */
package com.ixvavan.readbook.interfaces;

public interface IOnFocusListener {

    public void onWindowFocusChanged(boolean hasFocus);
}
