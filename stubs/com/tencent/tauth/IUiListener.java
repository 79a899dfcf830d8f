// Stand-in for the QQ Connect (Tencent open) SDK, which no package registry serves: the callback
// of its login, user-info and share calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
