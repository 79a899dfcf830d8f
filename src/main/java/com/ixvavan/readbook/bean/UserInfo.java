/*
 * Holds the logged-in account built from a login reply; the constructor also updates the global
 * coin balance as a side effect. The no-argument constructor leaves every field null, including
 * token.
 */
package com.ixvavan.readbook.bean;

import com.ixvavan.readbook.publics.util.GlobalInfo;

import org.json.JSONObject;

/**
 * 登录用户：登录、第三方登录、绑定手机返回的用户信息（token 用于下次自动登录）。
 * 无参构造的空对象表示第三方账号尚未绑定手机（没有 token）。
 */
public class UserInfo {
    private String token;
    private String mobile;
    private String nickname;
    private String sex;
    private String face;

    public UserInfo() {
    }

    /**
     * Every reply passed here overwrites GlobalInfo.myCoin. A reply without "coin" sets the
     * balance to 0 instead of keeping the earlier one.
     */
    public UserInfo(JSONObject obj) {
        // A reply without a token stores an empty string, so a null token only comes from the
        // no-argument constructor.
        token = obj.optString("token");
        mobile = obj.optString("mobile");
        nickname = obj.optString("nickname");
        sex = obj.optString("sex");
        face = obj.optString("face");
        // 每种登录都经过这里：记下余额，购买页第一次就能判断够不够
        GlobalInfo.myCoin = obj.optDouble("coin", 0);
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /** "1" 男，"2" 女 */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /** 头像地址 */
    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }
}
