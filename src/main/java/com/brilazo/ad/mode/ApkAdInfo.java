/*
 * Extends AdInfo with an app's details and download state, parcelled after the base fields.
 * getSaveName and getSaveFileAbsolutePath work out where the APK goes from the package, the
 * version and an optional folder, and getKbSizeFormat renders the size for display.
 */
package com.brilazo.ad.mode;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * An ad for an app: its package, version and size, where its APK is saved and how far its
 * download has got.
 */
public class ApkAdInfo extends AdInfo {
    /**
     * A separate creator, so that a parcelled ApkAdInfo comes back as this type rather than as
     * AdInfo.
     */
    public static final Creator<ApkAdInfo> CREATOR = new Creator<ApkAdInfo>() {
        @Override
        public ApkAdInfo createFromParcel(Parcel in) {
            return new ApkAdInfo(in);
        }

        @Override
        public ApkAdInfo[] newArray(int size) {
            return new ApkAdInfo[size];
        }
    };

    private String apkName;
    private String versionName;
    private String packageName;
    private String downLoadPath;
    private String description;
    /**
     * Size in kilobytes, as getKbSizeFormat reads it.
     */
    private long kbSize;
    /**
     * Download progress in whole percent, set from outside this class.
     */
    private int downPercent;
    private boolean downloading;

    public ApkAdInfo() {
    }

    /**
     * super reads the base fields first, matching the order in writeToParcel.
     */
    protected ApkAdInfo(Parcel in) {
        super(in);
        apkName = in.readString();
        versionName = in.readString();
        packageName = in.readString();
        downLoadPath = in.readString();
        description = in.readString();
        kbSize = in.readLong();
        downPercent = in.readInt();
        // The flag travels as an int: 1 when true, 0 when false.
        downloading = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, and the field order must match the constructor's reads.
        super.writeToParcel(dest, flags);
        dest.writeString(apkName);
        dest.writeString(versionName);
        dest.writeString(packageName);
        dest.writeString(downLoadPath);
        dest.writeString(description);
        dest.writeLong(kbSize);
        dest.writeInt(downPercent);
        dest.writeInt(downloading ? 1 : 0);
    }

    /**
     * One file per package and version, so an upgrade never installs the APK of an older one.
     */
    public String getSaveName() {
        // E.g. package "com.x.y" and version "2.1" give "com.x.y_2.1.apk"; a null field shows up
        // as "null".
        return packageName + "_" + versionName + ".apk";
    }

    /**
     * The APK's place: in downLoadPath when the ad gives one, else in the app's own download
     * folder.
     */
    public String getSaveFileAbsolutePath(Context context) {
        String folder = downLoadPath;
        if (TextUtils.isEmpty(folder)) {
            // The app-specific external Downloads folder, which is null when external storage
            // isn't available; it then falls back to Downloads under the internal files directory.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            folder = (dir != null ? dir : new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS)).getAbsolutePath();
        }
        return new File(folder, getSaveName()).getAbsolutePath();
    }

    /**
     * 512 gives "512KB", 2560 gives "2.50MB".
     */
    public String getKbSizeFormat() {
        if (kbSize < 1024) {
            return kbSize + "KB";
        }
        // Divides as a float, so 1536 gives "1.50MB"; Locale.US keeps the decimal point a dot.
        return String.format(Locale.US, "%.2fMB", kbSize / 1024f);
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDownLoadPath(String downLoadPath) {
        this.downLoadPath = downLoadPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getKbSize() {
        return kbSize;
    }

    public void setKbSize(long kbSize) {
        this.kbSize = kbSize;
    }

    public int getDownPercent() {
        return downPercent;
    }

    public void setDownPercent(int downPercent) {
        this.downPercent = downPercent;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
}
