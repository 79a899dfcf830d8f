/*
 * Builds explicit Intents for a target class and attaches the Bundle only when it is non-null. The
 * plain variants start from any Context. The requestCode variants return the result to the
 * Activity or Fragment that made the call.
 */
package com.ixvavan.readbook.publics.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 打开界面：可带 Bundle 参数，可等待结果（从 Activity 或 Fragment 发起）。
 */
public class IntentUtils {

    public static void goTo(Context context, Class<?> cls) {
        goTo(context, cls, null);
    }

    public static void goTo(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A Context that is not an Activity, such as the application context, has no task of its
        // own to start in, so NEW_TASK is added.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goTo(Activity activity, Class<?> cls, int requestCode) {
        goTo(activity, cls, null, requestCode);
    }

    public static void goTo(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** 从 Fragment 发起，结果回到该 Fragment 的 onActivityResult */
    public static void goTo(Context context, Fragment fragment, Class<?> cls, Bundle bundle, int requestCode) {
        // context is used only to build the Intent. The start itself goes through the Fragment.
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
