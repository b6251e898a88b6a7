// Stand-in for the bilibili boxing library (the app's fork): a video.
package com.bilibili.boxing.model.entity.impl;

import android.os.Parcel;

import com.bilibili.boxing.model.entity.BaseMedia;

public class VideoMedia extends BaseMedia {

    public VideoMedia(String id, String path) {
        super(id, path);
    }

    protected VideoMedia(Parcel in) {
        super(in);
    }

    public static final Creator<VideoMedia> CREATOR = new Creator<VideoMedia>() {
        @Override
        public VideoMedia createFromParcel(Parcel in) {
            return new VideoMedia(in);
        }

        @Override
        public VideoMedia[] newArray(int size) {
            return new VideoMedia[size];
        }
    };
}
