// Stand-in for the maker's app-wall gift record (cross-promotion feed, not served here).
package com.prisario.appwall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import util.AppContext;

/**
 * One promoted app of the gift feed, with the per-slot show counters the gift selectors keep.
 * Two gifts are equal when their package names are.
 */
public class GiftEntity implements Parcelable {
    private String packageName;
    private String title;
    private String details;
    private String iconUrl;
    private String downloadUrl;
    private int position;
    private boolean excluded;
    private boolean openDirectly;
    private boolean read;
    private int interstitialCount;
    private int rateCount;
    private int sidebarCount;

    public static final Creator<GiftEntity> CREATOR = new Creator<GiftEntity>() {
        @Override
        public GiftEntity createFromParcel(Parcel in) {
            return new GiftEntity(in);
        }

        @Override
        public GiftEntity[] newArray(int size) {
            return new GiftEntity[size];
        }
    };

    public GiftEntity() {
    }

    protected GiftEntity(Parcel in) {
        packageName = in.readString();
        title = in.readString();
        details = in.readString();
        iconUrl = in.readString();
        downloadUrl = in.readString();
        position = in.readInt();
        excluded = in.readInt() != 0;
        openDirectly = in.readInt() != 0;
        read = in.readInt() != 0;
        interstitialCount = in.readInt();
        rateCount = in.readInt();
        sidebarCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
        dest.writeInt(position);
        dest.writeInt(excluded ? 1 : 0);
        dest.writeInt(openDirectly ? 1 : 0);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(interstitialCount);
        dest.writeInt(rateCount);
        dest.writeInt(sidebarCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isOpenDirectly() {
        return openDirectly;
    }

    public void setOpenDirectly(boolean openDirectly) {
        this.openDirectly = openDirectly;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * A gift can be shown once it has a title and an icon to show.
     */
    public boolean isReady() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(iconUrl);
    }

    /**
     * Whether the promoted app is installed on this device.
     */
    public boolean isInstalled() {
        Context context = AppContext.getInstance().getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int getInterstitialCount() {
        return interstitialCount;
    }

    public void setInterstitialCount(int interstitialCount) {
        this.interstitialCount = interstitialCount;
    }

    public int getRateCount() {
        return rateCount;
    }

    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    public int getSidebarCount() {
        return sidebarCount;
    }

    public void setSidebarCount(int sidebarCount) {
        this.sidebarCount = sidebarCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GiftEntity)) {
            return false;
        }
        return TextUtils.equals(packageName, ((GiftEntity) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
