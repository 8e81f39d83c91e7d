/*
 * Checks two runtime permissions as soon as the dialog's view is created and reports the outcome
 * through a PermissionCallback. Missing permissions are requested with request code 3333.
 * onRequestPermissionsResult turns the answer into onGranted, onDenied, or a settings prompt whose
 * button also leads to onDenied. When both permissions are already held, onGranted is posted 100
 * ms later. Below Android M nothing is checked and no callback is made.
 */
package cn.sy233;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查
 */
public class CheckPermissionDialog extends BaseDialogFragment {
    /**
     * Must be set before onCreateView to hear the already-granted case; every call site checks it
     * for null.
     */
    private PermissionCallback listener;

    public void setListener(PermissionCallback listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkWriteStoragePMS = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkReadPhoneStatePMS = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            List<String> requestList = new ArrayList<>();
            // checkSelfPermission returns PERMISSION_DENIED (-1) or PERMISSION_GRANTED (0), so a
            // negative value means the permission is missing.
            if (checkWriteStoragePMS < 0) {
                requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (checkReadPhoneStatePMS < 0) {
                requestList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (requestList.size() > 0) {
                // The list is copied into an array in check order, e.g. both missing gives
                // WRITE_EXTERNAL_STORAGE then READ_PHONE_STATE.
                String[] permission_array = new String[requestList.size()];
                for (int i = 0; i < requestList.size(); ++i) {
                    permission_array[i] = requestList.get(i);
                }
                this.requestPermissions(permission_array, 3333);
            } else {
                // The delayed post makes onGranted run after onCreateView has returned rather than
                // during view creation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGranted();
                        }
                    }
                }, 100l);
            }

            DebugLog.error("checkSelfPermission" + checkWriteStoragePMS);
        }
        // Whatever the outcome, the view itself comes from the base class.
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 3333) {

                // The first denied permission decides the outcome and ends the method, so later
                // entries are not looked at.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        //只有点了不再询问返回值才为false
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            // 调用一个提示设置页面
                            showSettingDialog();
                            return;
                        } else {

                            if (listener != null) {
                                listener.onDenied();
                            }
                            return;
                        }
                    }
                }

                // 所有权限都通过了
                if (listener != null) {
                    listener.onGranted();
                }
            }

        }
    }

    private void showSettingDialog() {
        // The first label is null and the second opens settings; setCancelable(false) below stops
        // back presses and outside touches from closing it.
        Dialog dialog = DialogHelper.createCustomDialog(activity, "为了游戏正常使用，请您前往设置赋予 (获取手机信息,读写手机存储权限) ", null, "设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
                // onDenied is sent right after settings opens, without waiting for the user to
                // come back.
                if (listener != null) {
                    listener.onDenied();
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    protected void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package: URI with this app's package name, which tells the app details settings
        // screen which app to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        startActivity(intent);
    }

    /**
     * onGranted follows when every requested permission is granted, or when none needed
     * requesting; onDenied follows a denial, after the settings button when the system will no
     * longer ask.
     */
    public interface PermissionCallback {
        public void onGranted();
        public void onDenied();
    }

    @Override
    public String getDialogTag() {
        return "CheckPermissionDialog";
    }
}
