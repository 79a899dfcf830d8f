/*
 * A one-field holder whose type picks the flow of the verification page.
 */
package com.ixvavan.readbook.mode;

/**
 * 验证手机号页面的类型：0 找回密码（默认），1 第三方登录后绑定手机。
 */
public class VerificationModel implements BaseModel {
    private int type = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
