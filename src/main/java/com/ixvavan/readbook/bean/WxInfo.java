/*
 * The outer class holds the two values of the WeChat token reply, and the nested UserInfo holds
 * the profile from the later user reply. Both parse in their constructors and are read-only
 * afterwards. The nested UserInfo is a different class from bean.UserInfo despite the shared name,
 * so code that uses both must qualify one of them.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * 微信授权换取的凭证（sns/oauth2/access_token 的返回）：access_token 和 openid；
 * 内嵌的 UserInfo 是 sns/userinfo 返回的微信用户资料。
 */
public class WxInfo {
    private String access_token;
    private String openid;

    public WxInfo(JSONObject obj) {
        // A reply without these keys leaves both fields as empty strings, not null, so a caller
        // must test for emptiness.
        access_token = obj.optString("access_token");
        openid = obj.optString("openid");
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    /**
     * 微信用户资料：sex 1 男，2 女，0 未知。
     */
    public static class UserInfo {
        private String openid;
        private String unionid;
        private String nickname;
        /**
         * An int here, unlike the string sex of bean.UserInfo; a missing key also reads 0, the
         * same as unknown.
         */
        private int sex;
        private String country;
        private String province;
        private String city;
        private String headimgurl;

        public UserInfo(JSONObject obj) {
            openid = obj.optString("openid");
            unionid = obj.optString("unionid");
            nickname = obj.optString("nickname");
            sex = obj.optInt("sex");
            country = obj.optString("country");
            province = obj.optString("province");
            city = obj.optString("city");
            headimgurl = obj.optString("headimgurl");
        }

        public String getOpenid() {
            return openid;
        }

        public String getUnionid() {
            return unionid;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }
    }
}
