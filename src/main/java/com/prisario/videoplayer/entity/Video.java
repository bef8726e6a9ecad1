/*
 * Holds the metadata of one video (id, name, size, path, timestamps, dimensions, bucket name,
 * duration, play count) in mutable fields with plain getters and setters. It is passed between
 * Android components as a Parcelable. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. equals looks only at height, id and bucketName, and toString prints
 * dateTaken as a formatted timestamp.
 */
package com.prisario.videoplayer.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Video implements Parcelable {
  private int id;
  private String name;
  private int track;
  private long size;
  private String path;
  private long dateModified;
  private long dateTaken;
  private int height;
  private String bucketName;
  private int duration;
  private int width;
  private long addedTime;
  private int playCount;

  public Video() {
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public int getHeight() {
    return this.height;
  }

  public void setDateTaken(long dateTaken) {
    this.dateTaken = dateTaken;
  }

  public void setBucketName(String bucketId) {
    this.bucketName = bucketId;
  }

  public String getBucketName() {
    return this.bucketName;
  }

  public void setTrack(int track) {
    this.track = track;
  }

  public void setAddedTime(long addedTime) {
    this.addedTime = addedTime;
  }

  public void setName(String name) {
    this.name = name;
  }

  public long getDateTaken() {
    return this.dateTaken;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setDateModified(long dateModified) {
    this.dateModified = dateModified;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public int getTrack() {
    return this.track;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public int getWidth() {
    return this.width;
  }

  public void setPlayCount(int playCount) {
    this.playCount = playCount;
  }

  public int getId() {
    return this.id;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public String getName() {
    return this.name;
  }

  public String getPath() {
    return this.path;
  }

  public long getAddedTime() {
    return this.addedTime;
  }

  public int getPlayCount() {
    return this.playCount;
  }

  public long getDateModified() {
    return this.dateModified;
  }

  public long getSize() {
    return this.size;
  }

  public int getDuration() {
    return this.duration;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (Video.class != obj.getClass())
      return false;
    Video other = (Video) obj;
    if (height != other.height)
      return false;
    if (bucketName == null && other.bucketName != null)
      return false;
    return id == other.id;

  }

  @Override
  public String toString() {
    // new Date treats dateTaken as milliseconds since the epoch and formats it in the default time
    // zone. Example: 0 prints "1970-01-01 00:00:00" under UTC. A new formatter is built on every
    // call.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return "Video [id=" + id + ", name=" + name + ", size=" + size + ", bucketName="
        + bucketName + ", datetaken=" + format.format(new Date(dateTaken)) + ", path=" + path
        + "]";
  }

  public Video(Parcel in) {
    // Reads must follow writeToParcel's order field by field; one swapped pair shifts every later
    // value into the wrong field.
    this.id = in.readInt();
    this.name = in.readString();
    this.track = in.readInt();
    this.size = in.readLong();
    this.path = in.readString();
    this.dateModified = in.readLong();
    this.dateTaken = in.readLong();
    this.height = in.readInt();
    this.bucketName = in.readString();
    this.duration = in.readInt();
    this.width = in.readInt();
    this.addedTime = in.readLong();
    this.playCount = in.readInt();
  }

  @Override
  public int describeContents() {
    // Zero means the parcel carries no special objects such as file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flag) {
    // Order is the contract with the Parcel constructor above; add or move fields in both places
    // together.
    out.writeInt(id);
    out.writeString(name);
    out.writeInt(track);
    out.writeLong(size);
    out.writeString(path);
    out.writeLong(dateModified);
    out.writeLong(dateTaken);
    out.writeInt(height);
    out.writeString(bucketName);
    out.writeInt(duration);
    out.writeInt(width);
    out.writeLong(addedTime);
    out.writeInt(playCount);
  }

  /**
   * The Parcelable mechanism looks up this public static final field named CREATOR to rebuild
   * Video objects.
   */
  public static final Parcelable.Creator CREATOR = new VideoCreator();
}
