/*
 * Reads the three profile fields it keeps from the QQ reply in the constructor and exposes them
 * read-only. Any key the reply lacks becomes an empty string rather than null.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * QQ 用户资料（QQ SDK get_user_info 的返回）：昵称、性别（"男"/"女"）、100×100 头像。
 */
public class QQUserInfo {
    private String nickname;
    private String gender;
    private String figureurl_qq_2;

    public QQUserInfo(JSONObject obj) {
        nickname = obj.optString("nickname");
        gender = obj.optString("gender");
        figureurl_qq_2 = obj.optString("figureurl_qq_2");
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }
}
