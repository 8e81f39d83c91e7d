/*
 * Runs one download on whichever thread executes it. run wraps download so that the running and
 * ended flags stay correct even if it throws. setPaused is meant to be called from another thread,
 * which is why the flags are volatile; the read loop checks paused after every buffer. Each status
 * change is saved through dbManager before it is reported to the service, and the notifier mirrors
 * it only when isNotifaction is set.
 */
package cn.sy233.sdk.download.impl;

import android.text.TextUtils;

import cn.sy233.ApkInstaller;
import cn.sy233.DbManager;
import cn.sy233.DbManagerFactory;
import cn.sy233.DebugLog;
import cn.sy233.DownloadNotifier;
import cn.sy233.DownloadUtils;
import cn.sy233.HttpManager;
import cn.sy233.PasswordEncryptor;
import cn.sy233.sdk.download.DownloadProgressInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.xutils.ex.DbException;

/**
 * Downloads one DownloadInfo through HttpManager's client into a temp file, resuming with Range
 * from mCurrentBytes, then checks the md5 and moves it to mFileName. Every step is reported to the
 * service as a new DownloadProgressInfo: 201 running, 193 paused, 200 done, an error status otherwise.
 */
public class DownloadThread implements Runnable {
    /**
     * The minimum number of milliseconds between two running reports or notification updates in
     * the read loop. At 300, that is at most about three per second.
     */
    private static final long PROGRESS_INTERVAL = 300;

    private final DownloadInfo info;
    private final DownloaderService service;
    private final DownloadNotifier notifier;
    private final DbManager dbManager;
    private volatile boolean paused;
    private volatile boolean running;
    private volatile boolean ended;
    private volatile boolean finished;
    private long startTime;
    private long startBytes;

    public DownloadThread(DownloadInfo info, DownloaderService service, DownloadNotifier notifier) {
        this.info = info;
        this.service = service;
        this.notifier = notifier;
        this.dbManager = DbManagerFactory.create(service);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * True once run has ended, or when it was paused before it started.
     */
    public boolean isStopped() {
        // If setPaused(true) is called before run starts, running is still false, so this returns
        // true even though ended is false.
        return ended || (paused && !running);
    }

    @Override
    public void run() {
        // The flags are reset at the start of each run. The finally block marks the thread ended
        // whether download returns or throws.
        running = true;
        ended = false;
        finished = false;
        try {
            download();
        } finally {
            running = false;
            ended = true;
        }
    }

    private void download() {
        File target = new File(DownloadUtils.getDownloadFile(service, info.mFileName));
        File temp = new File(service.getTempFilePath(info.mFileName));
        temp.getParentFile().mkdirs();
        // Without a temp file there is nothing to resume. Stored progress is dropped so the
        // request goes out without a Range header.
        if (!temp.exists()) {
            info.mCurrentBytes = 0;
        }
        if (paused) {
            onPaused();
            return;
        }
        Request.Builder builder = new Request.Builder().url(info.mUri);
        // Resumes the download. With 1,000,000 bytes already held, the request sends "Range:
        // bytes=1000000-". If-Range with the saved ETag makes the server send the whole file
        // instead of the rest when the file has changed.
        if (info.mCurrentBytes > 0) {
            builder.header("Range", "bytes=" + info.mCurrentBytes + "-");
            if (!TextUtils.isEmpty(info.mETag)) {
                builder.header("If-Range", info.mETag);
            }
        }
        startTime = System.currentTimeMillis();
        // This is the baseline for the speed, so bytes from earlier sessions do not inflate it.
        startBytes = info.mCurrentBytes;
        report(DownloaderService.STATUS_RUNNING);
        try (Response response = HttpManager.getInstance().getClient().newCall(builder.build()).execute()) {
            int code = response.code();
            // Only 200 and 206 go on. Any other HTTP code, such as 404, is stored and reported as
            // the status itself.
            if (code != 200 && code != 206) {
                onFailed(code);
                return;
            }
            // A 206 means the Range was honoured, so the temp file is appended to. A 200 carries
            // the whole file, so progress restarts at zero and the stream overwrites the temp
            // file.
            boolean append = code == 206;
            if (!append) {
                info.mCurrentBytes = 0;
                startBytes = 0;
            }
            long length = response.body().contentLength();
            // The length is -1 when unknown, and then the old total is kept. For a 206 it is the
            // remainder: 1,000,000 held plus 4,000,000 sent gives 5,000,000.
            if (length > 0) {
                info.mTotalBytes = info.mCurrentBytes + length;
            }
            // The ETag may be null. It is saved before the body is read, so a later attempt can
            // send If-Range.
            info.mETag = response.header("ETag");
            save();
            long lastReport = 0;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp, append)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    info.mCurrentBytes += read;
                    // The pause check comes after each chunk is written and counted. This keeps
                    // mCurrentBytes in step with the temp file when a pause stops the download.
                    if (paused) {
                        onPaused();
                        return;
                    }
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first chunk always produces a report.
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        report(DownloaderService.STATUS_RUNNING);
                        if (info.isNotifaction) {
                            notifier.showProgress(info.mCurrentBytes, info.mTotalBytes);
                        }
                    }
                }
            }
            // The md5 is checked only when info.md5 is set. On a mismatch the temp file is deleted
            // and the info is reset, so the next attempt starts from zero.
            if (!TextUtils.isEmpty(info.md5) && !info.md5.equalsIgnoreCase(PasswordEncryptor.fileMd5(temp))) {
                DebugLog.error("文件校验不通过");
                temp.delete();
                info.resetDownload();
                onFailed(DownloaderService.STATUS_FILE_ERROR);
                return;
            }
            // Any old copy at the target path is removed before the temp file is renamed onto it.
            target.delete();
            if (!temp.renameTo(target)) {
                onFailed(DownloaderService.STATUS_FILE_ERROR);
                return;
            }
        } catch (IOException e) {
            // The temp file is kept after an I/O failure. The next attempt can then resume from
            // mCurrentBytes, which onFailed saves.
            e.printStackTrace();
            info.mNumFailed++;
            info.mLastMod = System.currentTimeMillis();
            onFailed(DownloaderService.STATUS_NETWORK_ERROR);
            return;
        }
        info.mStatus = DownloaderService.STATUS_SUCCESS;
        info.mNumFailed = 0;
        save();
        finished = true;
        report(DownloaderService.STATUS_SUCCESS);
        if (info.isNotifaction) {
            notifier.showComplete();
        }
        if (info.isAutoInstall == 1) {
            ApkInstaller.install(service, target.getAbsolutePath());
        }
    }

    private void onPaused() {
        // A pause is saved and reported as STATUS_NO_CONNECTION. The notification is cancelled
        // rather than shown as failed.
        info.mStatus = DownloaderService.STATUS_NO_CONNECTION;
        save();
        report(info.mStatus);
        if (info.isNotifaction) {
            notifier.cancel();
        }
    }

    private void onFailed(int status) {
        info.mStatus = status;
        save();
        report(status);
        if (info.isNotifaction) {
            notifier.showFailed();
        }
    }

    /**
     * Database errors are only printed, and the download carries on with its in-memory info.
     */
    private void save() {
        try {
            dbManager.saveOrUpdate(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new object every time: in one process the receiver holds on to it and changes it.
     */
    private void report(int status) {
        long elapsed = System.currentTimeMillis() - startTime;
        // The speed is in bytes per millisecond. For example, 600,000 bytes in 2,000 ms gives 300,
        // and with 3,000,000 bytes left the time remaining is 10,000 ms. A zero elapsed time or
        // speed yields 0 instead of dividing by zero.
        float speed = elapsed > 0 ? (info.mCurrentBytes - startBytes) / (float) elapsed : 0f;
        long remaining = speed > 0 ? (long) ((info.mTotalBytes - info.mCurrentBytes) / speed) : 0;
        DownloadProgressInfo progressInfo = new DownloadProgressInfo(info.mTotalBytes, info.mCurrentBytes, remaining, speed, status);
        progressInfo.apkId = info.apkId;
        service.sendProgressInfo(progressInfo);
    }
}
