/*
 * Callback for the raw response text of a request; HttpTask passes the body, or "1" on failure.
 */
package com.ixvavan.readbook.net;

public interface NetReturnListener {
    public void netReturn(String returnStr);
}
