/*
 * Carries the state of one download: its source URI, file name, byte counts, retry bookkeeping and
 * the app it belongs to. The object is stored in the xUtils table DownloadInfo, keyed by apkId. It
 * can also pass between processes as a Parcelable, with writeToParcel and the Parcel constructor
 * handling the fields in the same order. resetDownload clears progress and retry fields for a
 * fresh start, and restartTime turns the failure count into the earliest time to try again.
 */
package cn.sy233.sdk.download.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.sy233.DownloadUtils;
import cn.sy233.sdk.download.DownloadProgressInfo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DownloadInfo")
public class DownloadInfo implements Parcelable {

	/**
	 * Stored in mControl when a lost connection paused the download, so those pauses can be told
	 * apart from others.
	 */
	public static final int PAUSE_BY_NETWORK = 1111;

	@Column(name = "mUri")
	public String mUri;

	@Column(name = "mIndex")
	public int mIndex;

	@Column(name = "mFileName")
	public String mFileName;

	@Column(name = "mETag")
	public String mETag;

	@Column(name = "mTotalBytes")
	public long mTotalBytes;

	@Column(name = "mCurrentBytes")
	public long mCurrentBytes;

	@Column(name = "mLastMod")
	public long mLastMod;

	public int mStatus;

	@Column(name = "mControl")
	public int mControl;

	@Column(name = "mNumFailed")
	public int mNumFailed;

	@Column(name = "mRetryAfter")
	public int mRetryAfter;

	@Column(name = "mRedirectCount")
	public int mRedirectCount;

	@Column(isId = true, name = "apkId")
	public String apkId;

	/**
	 * Random value from 0 to 1000, set by the four-argument constructor; restartTime adds it to
	 * the base delay, which spreads out the retries of downloads that failed together.
	 */
	@Column(name = "mFuzz")
	public int mFuzz;

	@Column(name = "name")
	public String name;

	@Column(name = "md5")
	public String md5 = "";

	@Column(name = "isAutoInstall")
	public int isAutoInstall;

	@Column(name = "packageName")
	public String packageName = "";

	@Column(name = "isNotifaction")
	public boolean isNotifaction = true;

	@Column(name = "isSdk")
	public boolean isSdk = false;

	public DownloadProgressInfo mProgressInfo;

	public DownloadInfo() {

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. packageName and
	 * mProgressInfo are not in the parcel, so packageName keeps its empty default. Booleans arrive
	 * as ints, with 1 meaning true.
	 */
	public DownloadInfo(Parcel in) {
		mUri = in.readString();
		mIndex = in.readInt();
		mFileName = in.readString();
		mETag = in.readString();
		mTotalBytes = in.readLong();
		mCurrentBytes = in.readLong();
		mLastMod = in.readLong();
		mStatus = in.readInt();
		mControl = in.readInt();
		mNumFailed = in.readInt();
		mRetryAfter = in.readInt();
		mRedirectCount = in.readInt();
		apkId = in.readString();
		mFuzz = in.readInt();
		name = in.readString();
		md5 = in.readString();
		isAutoInstall = in.readInt();
		isNotifaction = in.readInt() == 1;
		isSdk = in.readInt() == 1;
	}

	public DownloadInfo(String apkId, String fileName, String packageName, String md5) {
		mFuzz = DownloadUtils.random.nextInt(1001);
		this.mFileName = fileName;
		this.packageName = packageName;
		this.apkId = apkId;
		this.md5 = md5;
	}

	/**
	 * Leaves the URI, file name, mTotalBytes, mFuzz and identity fields alone, so the same record
	 * can restart from byte 0.
	 */
	public void resetDownload() {
		mCurrentBytes = 0;
		mETag = "";
		mLastMod = 0;
		mStatus = 0;
		mControl = 0;
		mNumFailed = 0;
		mRetryAfter = 0;
		mRedirectCount = 0;
	}

	/**
	 * Returns now when nothing has failed, and mLastMod plus mRetryAfter when a retry delay is
	 * set. Otherwise it returns a doubling backoff from mLastMod: with mNumFailed 3 and mFuzz 500
	 * it adds 30 * 1500 * 4 = 180000.
	 */
	public long restartTime(long now) {
		if (mNumFailed == 0) {
			return now;
		}
		if (mRetryAfter > 0) {
			return mLastMod + mRetryAfter;
		}
		return mLastMod + 30 *
				(1000 + mFuzz) * (1 << (mNumFailed - 1));
	}

	@Override
	public String toString() {
		return "DownloadInfo{" +
				"mUri='" + mUri + '\'' +
				", mIndex=" + mIndex +
				", mFileName='" + mFileName + '\'' +
				", mETag='" + mETag + '\'' +
				", mTotalBytes=" + mTotalBytes +
				", mCurrentBytes=" + mCurrentBytes +
				", mLastMod=" + mLastMod +
				", mStatus=" + mStatus +
				", mControl=" + mControl +
				", mNumFailed=" + mNumFailed +
				", mRetryAfter=" + mRetryAfter +
				", mRedirectCount=" + mRedirectCount +
				", apkId=" + apkId +
				", mFuzz=" + mFuzz +
				'}';
	}

	public void logVerboseInfo() {
		Log.v("LVLDL", "Service adding new entry");
		Log.v("LVLDL", "FILENAME: " + mFileName);
		Log.v("LVLDL", "URI     : " + mUri);
		Log.v("LVLDL", "FILENAME: " + mFileName);
		Log.v("LVLDL", "CONTROL : " + mControl);
		Log.v("LVLDL", "STATUS  : " + mStatus);
		Log.v("LVLDL", "FAILED_C: " + mNumFailed);
		Log.v("LVLDL", "RETRY_AF: " + mRetryAfter);
		Log.v("LVLDL", "REDIRECT: " + mRedirectCount);
		Log.v("LVLDL", "LAST_MOD: " + mLastMod);
		Log.v("LVLDL", "TOTAL   : " + mTotalBytes);
		Log.v("LVLDL", "CURRENT : " + mCurrentBytes);
		Log.v("LVLDL", "ETAG    : " + mETag);
	}

	/**
	 * Compares only mUri and apkId; byte counts and status play no part.
	 */
	@Override
	public boolean equals(Object obj) {
		DownloadInfo target = (DownloadInfo) obj;
		return mUri.equals(target.mUri) && apkId.equals(target.apkId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must stay in step with the Parcel constructor, so any added field goes in at the same
	 * position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUri);
		dest.writeInt(mIndex);
		dest.writeString(mFileName);
		dest.writeString(mETag);
		dest.writeLong(mTotalBytes);
		dest.writeLong(mCurrentBytes);
		dest.writeLong(mLastMod);
		dest.writeInt(mStatus);
		dest.writeInt(mControl);
		dest.writeInt(mNumFailed);
		dest.writeInt(mRetryAfter);
		dest.writeInt(mRedirectCount);
		dest.writeString(apkId);
		dest.writeInt(mFuzz);
		dest.writeString(name);
		dest.writeString(md5);
		dest.writeInt(isAutoInstall);
		dest.writeInt(isNotifaction ? 1 : 0);
		dest.writeInt(isSdk ? 1 : 0);

	}


	public static final Parcelable.Creator<DownloadInfo> CREATOR =
			new Parcelable.Creator() {
				@Override
				public Object createFromParcel(Parcel parcel) {
					return createInfo(parcel);
				}

				@Override
				public Object[] newArray(int i) {
					return createInfoArray(i);
				}

				public DownloadInfo createInfo(Parcel parcel) {
					return new DownloadInfo(parcel);
				}

				public DownloadInfo[] createInfoArray(int i) {
					return new DownloadInfo[i];
				}
			};
}
