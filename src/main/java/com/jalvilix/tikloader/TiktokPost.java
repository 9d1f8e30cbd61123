/*
 * Carries one post's strings and has no setters, and it can travel between components as a
 * Parcelable. writeToParcel and the Parcel constructor move the six fields in the same order, type
 * first, and CREATOR is the hook Android uses to rebuild it.
 */
package com.jalvilix.tikloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One fetched post. A post made from a type alone, such as "add", is a history list item that
 * stands for an ad and holds no post data.
 */
public class TiktokPost implements Parcelable {
    private String type;
    private String originalUrl, userName, caption, thumbnail, downloadUrl;

    /**
     * Only type is set; the five post fields stay null.
     */
    public TiktokPost(String type) {
        this.type = type;
    }

    public TiktokPost(String originalUrl, String userName, String caption, String thumbnail, String downloadUrl) {
        // Full posts always get this type, which VideoHistoryAdapter tells apart from "add".
        this.type = "video";
        this.originalUrl = originalUrl;
        this.userName = userName;
        this.caption = caption;
        this.thumbnail = thumbnail;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Reads must follow the order of writeToParcel exactly; swapping two lines would silently put
     * one string into another field.
     */
    protected TiktokPost(Parcel in) {
        type = in.readString();
        originalUrl = in.readString();
        userName = in.readString();
        caption = in.readString();
        thumbnail = in.readString();
        downloadUrl = in.readString();
    }

    public static final Creator<TiktokPost> CREATOR = new Creator<TiktokPost>() {
        @Override
        public TiktokPost createFromParcel(Parcel in) {
            return new TiktokPost(in);
        }

        @Override
        public TiktokPost[] newArray(int size) {
            return new TiktokPost[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(originalUrl);
        dest.writeString(userName);
        dest.writeString(caption);
        dest.writeString(thumbnail);
        dest.writeString(downloadUrl);
    }

    public String getType() {
        return type;
    }

    /**
     * The link the user gave, not one taken from the server's answer.
     */
    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getCaption() {
        return caption;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
