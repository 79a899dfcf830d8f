/*
 * Callback contract with a single no-argument method, onSpeechFinish.
 */
package com.ixvavan.readbook.interfaces;

public interface OnSpeechFinish {
    void onSpeechFinish();
}
