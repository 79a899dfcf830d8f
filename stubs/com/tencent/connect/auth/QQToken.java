// Stand-in for the QQ Connect (Tencent open) SDK, which no package registry serves: the signed-in
// account (openid and access token) of a Tencent instance.
package com.tencent.connect.auth;

public class QQToken {
    private String openId;
    private String accessToken;
    private long expireTimeInSecond;

    /**
     * The appId is ignored here, while the real QQToken keeps it and returns it from getAppId.
     */
    public QQToken(String appId) {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expireTimeInSecond = System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn);
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() / 1000 < expireTimeInSecond;
    }
}
