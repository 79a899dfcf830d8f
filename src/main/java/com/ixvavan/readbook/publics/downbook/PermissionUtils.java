/*
 * Requests Android runtime permissions, asking only for those not yet granted. The instance path
 * keeps one CallBack set by init. checkPermissions either reports success at once or asks the
 * system using mRequestCode, and the Activity must pass its result to onRequestPermissionsResult,
 * which reports whether all were granted. The static helpers use their own fixed request codes (2
 * to 4) and only return whether everything was already granted. Their results are therefore not
 * handled by onRequestPermissionsResult while mRequestCode is 1.
 */
package com.ixvavan.readbook.publics.downbook;

import android.Manifest;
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

    private static PermissionUtils mInstance;
    /**
     * The request code used by checkPermissions; onRequestPermissionsResult ignores any other
     * code.
     */
    public int mRequestCode = 1;
    private CallBack callBack;

    private PermissionUtils() {

    }

    /**
     * Created lazily on the first call. init returns this same instance so calls can be chained.
     */
    public static PermissionUtils getInstance() {
        if(mInstance == null){
            mInstance = new PermissionUtils();
        }
        return mInstance;
    }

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
        // Null or empty perms, or all already granted, report success immediately. Otherwise the
        // callback waits for onRequestPermissionsResult.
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
        // Success only when every requested permission was granted. callBack is used without a
        // null check, so init must have been called first.
        if (requestCode == mRequestCode) {
            // An empty grantResults array counts as refusal, and one denial is enough to fail; for
            // example, [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                Toast.makeText(activity,"权限已申请",Toast.LENGTH_LONG).show();
                 callBack.callBack(true);
            }else {
                Toast.makeText(activity,"权限已拒绝",Toast.LENGTH_LONG).show();
                callBack.callBack(false);
            }
        }
    }
    /**
     * 首页启动时一次申请应用要用的权限（已授予的不再申请）。
     */
    public static void initPermission(Activity activity) {
        requestMissing(activity, 2, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 拍照要用相机和存储权限：都已授予时返回 true，否则申请并返回 false。
     */
    public static boolean checkPermissionCamera(Activity activity) {
        return requestMissing(activity, 3, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 从相册取图要用读存储权限：已授予时返回 true，否则申请并返回 false。
     */
    public static boolean checkPermissionREAD_EXTERNAL_STORAGE(Activity activity) {
        return requestMissing(activity, 4, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Returns true only when nothing is missing. Otherwise it requests just the missing
     * permissions and returns false at once, before the user answers.
     */
    private static boolean requestMissing(Activity activity, int requestCode, String... perms) {
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    public interface CallBack{
        void callBack(boolean isSuc);
    }

}
