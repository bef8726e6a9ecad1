/*
 * Carries one download record (URL, file name, save path, size, dates, state, media type and retry
 * count) and can pass it between Android components as a Parcelable. Equality and hash code depend
 * only on the URL, so two records with the same URL but different ids or states count as the same
 * entry in lists and sets. writeToParcel and the Parcel constructor must keep the same field order
 * for a record to read back correctly.
 */
package com.prisario.video.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class DownloadFile implements Parcelable {
    private int downloadId;
    private String url;
    private String fileName;
    private String savePath;
    private long fileSize;
    private long downloadDate;
    private int downloadState;//下载状态
    private int mediaType;
    private long finishTime;
    private int retryCount;

    /**
     * Rebuilds instances through the Parcel constructor, which Android needs to unparcel this
     * type.
     */
    public static final Creator<DownloadFile> CREATOR = new Creator<DownloadFile>() {
        @Override
        public DownloadFile createFromParcel(Parcel source) {
            return new DownloadFile(source);
        }

        @Override
        public DownloadFile[] newArray(int size) {
            return new DownloadFile[size];
        }
    };

    public long getFinishTime() {
        return finishTime;
    }

    public long getDownloadDate() {
        return downloadDate;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getFileName() {
        return fileName;

    }

    public String getSavePath() {
        return savePath;
    }

    public long getFileSize() {
        return fileSize;
    }


    public String getUrl() {
        return url;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setDownloadDate(long downloadDate) {
        this.downloadDate = downloadDate;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownloadFile() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with fileSize after mediaType
     * rather than in declaration order; a new field must be added at the same position in both
     * methods.
     */
    protected DownloadFile(Parcel in) {
        downloadId = in.readInt();
        url = in.readString();
        fileName = in.readString();
        savePath = in.readString();
        downloadDate = in.readLong();
        downloadState = in.readInt();
        mediaType = in.readInt();
        fileSize = in.readLong();
        finishTime = in.readLong();
        retryCount = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so subclass instances are never equal to a plain
        // DownloadFile.
        if (o == null || getClass() != o.getClass()) return false;
        DownloadFile that = (DownloadFile) o;
        // Only the URL is compared, and two records with null URLs are equal.
        return Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        // Hashes the URL alone, matching equals.
        return Objects.hash(url);
    }

    @Override
    public String toString() {
        // Leaves out fileName, mediaType, fileSize, finishTime and retryCount.
        return "DownloadFile{" +
                "id=" + downloadId +
                ", url='" + url + '\'' +
                ", savePath='" + savePath + '\'' +
                ", downloadDate=" + downloadDate +
                ", downloadState=" + downloadState +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.downloadId);
        dest.writeString(this.url);
        dest.writeString(this.fileName);
        dest.writeString(this.savePath);
        dest.writeLong(this.downloadDate);
        dest.writeInt(this.downloadState);
        dest.writeInt(this.mediaType);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.finishTime);
        dest.writeInt(this.retryCount);
    }
}
