/*
 * Shared settings for an OAuth login SDK. Interface fields are implicitly public static final, so
 * implementing classes can use these names unqualified.
 */
package com.ixvavan.readbook.bean;

public interface Constants {

    /**
     * 微博 SDK 使用的 APP_KEY
     */
    public static final String APP_KEY      = "YOUR_APP_KEY";

    /**
     * 授权回调页
     */
    public static final String REDIRECT_URL = "http://redirect.example/callback";

    /**
     * OAuth2.0 授权使用的 Scope，多个权限用逗号分隔
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";
}
