package com.ixvavan.readbook.publics.downbook;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请管理类
 */

public class PermissionUtils {

    /**
     * A lazily created singleton. Each init call replaces the single shared callback.
     */
    private static PermissionUtils mInstance;
    public int mRequestCode = 1;
    private CallBack callBack;

    private PermissionUtils() {

    }

    public static PermissionUtils getInstance() {
        if(mInstance == null){
            mInstance = new PermissionUtils();
        }
        return mInstance;
    }

    /**
     * Returns the shared instance so calls can be chained after getInstance.
     */
    public PermissionUtils init(CallBack callBack){
        this.callBack = callBack;
        return mInstance;
    }

    /**
     * activity中使用
     * @param activity
     * @param perms
     */
    public void checkPermissions(final Activity activity, final String... perms) {
        // Only permissions not yet granted are requested. When perms is null, empty or fully
        // granted, the callback fires at once with true and no dialog appears.
        List<String> mPermissionList = new ArrayList<>();
        if (perms != null) {
            for (int i = 0; i < perms.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, perms[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(perms[i]);
                }
            }
        }
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            if(callBack!=null){
                callBack.callBack(true);
            }
        } else {//请求权限方法
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
        }
    }

    /**
     * 权限申请返回的回调
     * @param requestCode
     * @param grantResults
     */
    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result decides the outcome. callBack is used without a null check,
        // so init must have been called first.
        if (requestCode == mRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity,"权限已申请",Toast.LENGTH_LONG).show();
                 callBack.callBack(true);
            }else {
                Toast.makeText(activity,"权限已拒绝",Toast.LENGTH_LONG).show();
                callBack.callBack(false);
            }
        }
    }
    public interface CallBack{
        void callBack(boolean isSuc);
    }

}
