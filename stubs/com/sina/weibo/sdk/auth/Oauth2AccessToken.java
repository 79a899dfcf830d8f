// Stand-in for the Sina Weibo SDK, which no package registry serves: the access token and user id a sign-in returns.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid = "";
    private String accessToken = "";
    private long expiresTime = 0;

    /** expiresIn: seconds from now */
    public Oauth2AccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return accessToken;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresTime;
    }

    @Override
    public String toString() {
        return "uid: " + uid + ", access_token: " + accessToken + ", expires_in: " + expiresTime;
    }
}
