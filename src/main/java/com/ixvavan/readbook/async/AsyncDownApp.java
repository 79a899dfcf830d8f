/*
 * Wraps SystemAsync so that its result reaches the caller at most once, after an AppInfo has been
 * stored in GlobalInfo.appInfo. The same wrapper is the fallback when starting the task throws, so
 * the start page always gets exactly one callback.
 */
package com.ixvavan.readbook.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.ixvavan.readbook.bean.AppInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

/**
 * 启动时取应用信息（SystemAsync，/home/init）：成功时存进 GlobalInfo.appInfo；
 * 不论成功、失败或出错，都只回调一次（启动页要等这一步才跳转）。
 */
public class AsyncDownApp {

    /**
     * @param tag      是否显示加载界面
     * @param activity 当前界面
     * @param uu       完成后的回调，参数为 AppInfo，失败时为 null
     */
    public static void updateApp(boolean tag, Activity activity, final UpdateUi uu) {
        // A one-element array is used because the anonymous callback may only capture effectively
        // final locals, yet it must flip the flag. Later calls, whether from the task or from the
        // catch below, return at once.
        final boolean[] done = {false};
        final UpdateUi once = new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                if (ob instanceof AppInfo) {
                    GlobalInfo.appInfo = (AppInfo) ob;
                } else if (GlobalInfo.appInfo == null) {
                    // 没取到时给一个空的应用信息（没有名称和链接），读它的界面照常打开
                    GlobalInfo.appInfo = new AppInfo();
                }
                if (uu != null) {
                    uu.updateUI(ob);
                }
            }
        };
        try {
            new SystemAsync(tag, activity, once).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Utils.Log("updateApp " + e.getMessage());
            once.updateUI(null);
        }
    }
}
