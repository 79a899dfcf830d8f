/*
 * Reads the Weibo profile fields in the constructor, after which the object cannot change. Each
 * missing key becomes 0 or an empty string.
 */
package com.ixvavan.readbook.bean;

import org.json.JSONObject;

/**
 * 微博用户资料（users/show 的返回）：id、昵称、性别（"m"/"f"）、省市代码、大头像。
 */
public class WbInfo {
    private long id;
    private String name;
    private String gender;
    private String province;
    private String city;
    private String avatar_large;

    public WbInfo(JSONObject obj) {
        // Read with optLong so that an id larger than an int can hold is kept whole.
        id = obj.optLong("id");
        name = obj.optString("name");
        gender = obj.optString("gender");
        province = obj.optString("province");
        city = obj.optString("city");
        avatar_large = obj.optString("avatar_large");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAvatar_large() {
        return avatar_large;
    }
}
