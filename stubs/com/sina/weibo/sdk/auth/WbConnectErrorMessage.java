// Stand-in for the Sina Weibo SDK, which no package registry serves: the error of a failed sign-in.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    /**
     * Nothing here ever sets this field, so getErrorMessage always returns null, whereas the SDK
     * fills in the failure's message.
     */
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
