/*
 * Model holding one QQUserInfo through a plain getter and setter; it stays null until set.
 */
package com.ixvavan.readbook.mode;

import com.ixvavan.readbook.bean.QQUserInfo;

public class LoginMode implements BaseModel {

    private QQUserInfo qqUserInfo;

    public QQUserInfo getQqUserInfo() {
        return qqUserInfo;
    }

    public void setQqUserInfo(QQUserInfo qqUserInfo) {
        this.qqUserInfo = qqUserInfo;
    }
}
