/*
 * A Parcelable snapshot of one download's progress, built by DownloadThread for each report.
 * writeToParcel and the Parcel constructor handle the six fields in one fixed order, so any new
 * field must be added to both in the same position.
 */
package cn.sy233.sdk.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One progress report of a download, sent from DownloaderService to DownloadManager.
 */
public class DownloadProgressInfo implements Parcelable {
    public long mOverallTotal;
    public long mOverallProgress;
    /**
     * In DownloadThread's reports this is milliseconds: the bytes still to fetch divided by a
     * speed in bytes per millisecond.
     */
    public long mTimeRemaining;
    /**
     * Bytes per millisecond, averaged over the bytes received since the current request began.
     */
    public float mCurrentSpeed;
    public int mStatus;
    /**
     * This is not set by either constructor argument list. The reporter assigns it after
     * construction, and it starts as an empty string.
     */
    public String apkId = "";

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed, int status) {
        this.mOverallTotal = overallTotal;
        this.mOverallProgress = overallProgress;
        this.mTimeRemaining = timeRemaining;
        this.mCurrentSpeed = currentSpeed;
        this.mStatus = status;
    }

    /**
     * Reads in exactly the order writeToParcel writes: three longs, a float, an int, then the
     * string. Any mismatch shifts every later field.
     */
    public DownloadProgressInfo(Parcel in) {
        mOverallTotal = in.readLong();
        mOverallProgress = in.readLong();
        mTimeRemaining = in.readLong();
        mCurrentSpeed = in.readFloat();
        mStatus = in.readInt();
        apkId = in.readString();
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mOverallTotal);
        dest.writeLong(mOverallProgress);
        dest.writeLong(mTimeRemaining);
        dest.writeFloat(mCurrentSpeed);
        dest.writeInt(mStatus);
        dest.writeString(apkId);
    }

    public static final Parcelable.Creator<DownloadProgressInfo> CREATOR = new Parcelable.Creator<DownloadProgressInfo>() {
        @Override
        public DownloadProgressInfo createFromParcel(Parcel parcel) {
            return new DownloadProgressInfo(parcel);
        }

        @Override
        public DownloadProgressInfo[] newArray(int size) {
            return new DownloadProgressInfo[size];
        }
    };

    @Override
    public String toString() {
        return "DownloadProgressInfo{" +
                "mOverallTotal=" + mOverallTotal +
                ", mOverallProgress=" + mOverallProgress +
                ", mTimeRemaining=" + mTimeRemaining +
                ", mCurrentSpeed=" + mCurrentSpeed +
                ", mStatus=" + mStatus +
                ", apkId=" + apkId +
                '}';
    }
}
