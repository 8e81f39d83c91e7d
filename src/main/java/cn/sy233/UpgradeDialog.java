/*
 * Offers a game or SDK update, then drives its download through DownloadManager and shows progress
 * in its views. newInstance places the UpdateInfo in the fragment arguments, and onCreate reads it
 * back through its copy method. The OK button starts or resumes, pauses, or installs, depending on
 * updateInfo.state. onStatusChanged refreshes the progress text and the button label; it arrives
 * because this dialog is registered as a StatusListener under "UpgradeDialog". The listener is
 * removed in onDestroy.
 */
package cn.sy233;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sy233.sdk.datamanager.UpdateInfo;
import cn.sy233.sdk.download.DownloadProgressInfo;
import cn.sy233.sdk.download.impl.DownloaderService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpgradeDialog extends BaseDialogFragment implements View.OnClickListener, StatusListener {
    private UpdateInfo updateInfo;
    private ImageView gameIcon;
    private TextView okButton;
    private TextView titleView;
    public static final String DATA_KEY = "data";
    private DownloadManager downloadManager;

    @Override
    public boolean shouldInterceptBack() {
        return true;
    }

    private TextView progressView;
    private TextView cancelButton;
    private View buttonLayout;

    public UpgradeDialog() {}

    public static UpgradeDialog newInstance(UpdateInfo data) {
        UpgradeDialog upgradeDialog = new UpgradeDialog();

        Bundle args = new Bundle();
        // Kept in the arguments Bundle so the framework can recreate the dialog with the same
        // data.
        args.putSerializable(DATA_KEY, data);
        upgradeDialog.setArguments(args);

        return upgradeDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires creation through newInstance; without arguments, args is null here.
        updateInfo = ((UpdateInfo)(args.getSerializable(DATA_KEY))).copy();
    }

    /**
     * The listener is registered before the download starts, so the first status change reaches
     * onStatusChanged. A game update writes into the external cache directory and needs mounted
     * external storage; an SDK update keeps the filePath it already has.
     */
    private void startDownload() {
        downloadManager = DownloadManager.getInstance(getActivity());
        downloadManager.addListener("UpgradeDialog", this);
        if (!updateInfo.isSdk) {
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                String path = activity.getExternalCacheDir().getPath();
                updateInfo.filePath = path + "/" + toSafeFileName(updateInfo.downloadUrl);
            } else {
                showToast("未发现sdcard");
                dismiss();
                return;
            }
        }
        DebugLog.error(updateInfo.filePath);
        downloadManager.startDownload(updateInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and view ids are looked up by name at runtime through ResourceHelper.
        View view = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "sy233upgrade_dialog"), null);
        initViews(view);

        titleView = view.findViewById(ResourceHelper.getViewId(getActivity(),"sy233title"));
        gameIcon = view.findViewById(ResourceHelper.getViewId(getActivity(),"iv_game_icon"));
        progressView = view.findViewById(ResourceHelper.getViewId(getActivity(),"sy233tv_progress"));
        buttonLayout =view.findViewById(ResourceHelper.getViewId(getActivity(),"sy233_ll_btlayout"));
        cancelButton = view.findViewById(ResourceHelper.getViewId(getActivity(),"sy233_bt_cancel"));
        okButton = view.findViewById(ResourceHelper.getViewId(getActivity(),"sy233bt_ok"));

        if (updateInfo.isSdk) {
            titleView.setText("更新sdk");
        } else {
            titleView.setText("更新游戏中...");
        }
        // This call replaces the title chosen just above, so both kinds of update start with the
        // same title.
        titleView.setText("游戏有新的版本");
        progressView.setText("建议在WIFI环境下更新");
        buttonLayout.setVisibility(View.VISIBLE);

        // An icon id of 0 means the application declares no icon, so the image is left unset.
        int gameIconId = activity.getApplicationInfo().icon;
        if (gameIconId != 0) {

            Drawable gameDrawable = activity.getResources().getDrawable(gameIconId);
            gameIcon.setImageDrawable(gameDrawable);
        }

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public String getDialogTag() {
        return "UpgradeDialog";
    }

    /**
     * Writes nothing to outState and does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onStatusChanged(String gameId, int status) {
        // Events for other downloads are ignored; gameId is the key set before the dialog was
        // shown, for example from the URL hash in checkGameUpdate.
        if (gameId.equals(updateInfo.gameId)) {
            DownloadProgressInfo progressInfo = updateInfo.downloadInfo.mProgressInfo;
            DebugLog.info(updateInfo.downloadInfo.mProgressInfo.toString());
            String progressText = DownloadUtils.formatProgress(progressInfo.mOverallProgress, progressInfo.mOverallTotal);
            progressView.setText(progressText);

            // Listing default before the last cases does not change matching. Status 198 and
            // running show the pause label. Success on a game update shows the install label, and
            // on an SDK update leaves the label as it was. Any other status shows the buttons
            // again with the continue label.
            switch (status) {
                // download completed
                case DownloaderService.STATUS_SUCCESS:
                    if (!updateInfo.isSdk) {
                        okButton.setText("安装");
                    }
                    break;
                default:
                    buttonLayout.setVisibility(View.VISIBLE);
                    okButton.setText("继续");
                    break;
                // waiting or downloading
                case 198:
                case DownloaderService.STATUS_RUNNING:
                    okButton.setText("暂停");
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadManager != null) {
            downloadManager.removeListener("UpgradeDialog");
        }
    }

    /**
     * Returns the APK path of an installed package, or null for an empty name or a package that is
     * not installed.
     */
    public static String getApkSourceDir(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        } else {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                return appInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Keeps only the text after the last slash and strips the listed ASCII and full-width symbols
     * and spaces. A URL ending "/files/Game v2(1).apk" yields "Gamev21.apk".
     */
    private static String toSafeFileName(String filename) {
        int sep = filename.lastIndexOf("/");
        if (sep >= 0) {
            filename = filename.substring(sep+1, filename.length());
        }

        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(filename);
        String name = m.replaceAll("");
        return name.trim();
    }

    @Override
    public void onClick(View v) {
        // Cancel pauses any download already started, rather than stopping it, before closing.
        if (v.getId() == ResourceHelper.getViewId(getActivity(), "sy233_bt_cancel")) {
            if (downloadManager != null) {
                downloadManager.pauseDownload(updateInfo);
            }
            dismiss();
        } else {
            // 201: downloading
            if (updateInfo.state == DownloaderService.STATUS_RUNNING) {
                downloadManager.pauseDownload(updateInfo);
            } else {
                // 200: download completed
                if (updateInfo.state == DownloaderService.STATUS_SUCCESS) {
                    ApkInstaller.install(activity, updateInfo.filePath);
                } else {
                    startDownload();
                }

            }
            DebugLog.info("updateInfo.state" + updateInfo.state);
            // The title changes to the downloading text after every OK press, including pause and
            // install.
            titleView.setText("正在下载...");
        }
    }
}
