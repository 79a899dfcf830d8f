/*
 * Keeps a static, process-wide list of activities and finishes them on request. The bulk methods
 * loop over a copy of the list because finishSingleActivity removes entries, which would otherwise
 * break iteration over the live list.
 */
package com.ixvavan.readbook.bean;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面列表：BaseActivity 创建时加入、销毁时移除；可关闭单个界面、某类界面或全部界面。
 */
public class CacheActivityManager {
    public static final List<Activity> activityList = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        // Null and duplicates are ignored, so adding the same activity twice leaves one entry.
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /** 关闭一个界面 */
    public static void finishSingleActivity(Activity activity) {
        if (activity != null) {
            activityList.remove(activity);
            // finish is not called again on an activity that is already finishing, though it is
            // still removed from the list.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 关闭某一类的全部界面 */
    public static void finishSingleActivityByClass(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            // Only an exact class match counts, so subclasses of cls stay open.
            if (activity.getClass().equals(cls)) {
                finishSingleActivity(activity);
            }
        }
    }

    /** 关闭全部界面 */
    public static void finishActivity() {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            finishSingleActivity(activity);
        }
        activityList.clear();
    }
}
