/*
 * Starts a fixed app's home activity with an integer "quickJump" extra, or opens a download page
 * in a browser when that package is not installed. The launchFor30 to launchFor34 methods first
 * show a confirm dialog and act only on the confirming click. launchGame acts at once with code
 * 35. One Intent, built in the constructor, is reused for every launch.
 */
package cn.sy233;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class GameLauncher {
    /**
     * Shared across calls; each putExtra overwrites the previous "quickJump", so only the latest
     * code is ever sent.
     */
    private Intent intent;

    public GameLauncher() {
        intent = new Intent();
        // NEW_TASK lets the target activity start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName("com.imnet.sy233", "com.imnet.sy233.home.HomeActivity"));
    }

    public static final int QUICK_JUMP_30 = 30;

    public void launchFor30(final Activity activity) {
        showLaunchDialog(activity, QUICK_JUMP_30);
    }


    public static final int QUICK_JUMP_31 = 31;

    public void launchFor31(final Activity activity) {
        showLaunchDialog(activity, QUICK_JUMP_31);
    }


    public static final int QUICK_JUMP_32 = 32;

    public void launchFor32(final Activity activity) {
        showLaunchDialog(activity, QUICK_JUMP_32);
    }

    public static final int QUICK_JUMP_33 = 33;

    public void launchFor33(final Activity activity) {
        showLaunchDialog(activity, QUICK_JUMP_33);
    }

    public static final int QUICK_JUMP_34 = 34;

    public void launchFor34(final Activity activity) {
        showLaunchDialog(activity, QUICK_JUMP_34);
    }

    public static final int QUICK_JUMP_35 = 35;

    /**
     * Unlike the dialog path, this shows no toast when the package is missing and goes straight to
     * the download page.
     */
    public void launchGame(final Activity activity) {
        boolean installed = isGameInstalled(activity);
        if (installed) {
            intent.putExtra("quickJump", QUICK_JUMP_35);
            activity.startActivity(intent);
        } else {
            openDownloadPage(activity);
        }
    }

    private void showLaunchDialog(final Activity activity, final int quickJump) {
        DialogHelper.createCustomDialog(activity, "需要打开APP才能断续操作，是否打开233游戏？", "取消", "打开", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reacts only when which is 0; which of the two buttons reports 0 is decided by
                // DialogHelper.
                if (which == 0) {
                    boolean installed = isGameInstalled(activity);
                    if (installed) {
                        intent.putExtra("quickJump", quickJump);
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, "未安装233游戏", Toast.LENGTH_SHORT).show();
                        openDownloadPage(activity);
                    }
                }
            }
        }).show();
    }

    /**
     * 打开游戏下载页面
     */
    private void openDownloadPage(Activity activity) {
        // Shadows the shared field, so the browser gets a fresh VIEW intent without the quickJump
        // extra.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.gamecenter.example/downloadAPP"));
        activity.startActivity(intent);
    }

    public boolean isGameInstalled(Activity activity) {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, which leaves
            // installed false.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.imnet.sy233", 0);
            installed = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }
}
