// Stand-in for the bilibili boxing library (the app's fork): an image, with the fork's compress(compressor, isCompress).
package com.bilibili.boxing.model.entity.impl;

import android.media.ExifInterface;
import android.os.Parcel;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.ImageCompressor;

import java.io.File;
import java.io.IOException;

public class ImageMedia extends BaseMedia {
    private static final long MAX_GIF_SIZE = 5 * 1024 * 1024;
    private static final String[] PRIVATE_TAGS = {ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL};
    private String mThumbnailPath;
    private String mCompressPath;
    private String mMimeType;
    private int mWidth;
    private int mHeight;

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    protected ImageMedia(Parcel in) {
        super(in);
        mThumbnailPath = in.readString();
        mCompressPath = in.readString();
        mMimeType = in.readString();
        mWidth = in.readInt();
        mHeight = in.readInt();
    }

    public String getThumbnailPath() {
        return mThumbnailPath != null ? mThumbnailPath : mPath;
    }

    public String getCompressPath() {
        return mCompressPath;
    }

    public boolean isGif() {
        return "image/gif".equals(mMimeType) || (mPath != null && mPath.toLowerCase().endsWith(".gif"));
    }

    public boolean isGifOverSize() {
        if (!isGif()) {
            return false;
        }
        long size = mSize != null ? Long.parseLong(mSize) : new File(mPath).length();
        return size > MAX_GIF_SIZE;
    }

    /**
     * Writes the image to the compressor's file (re-encoded when isCompress, else copied) and
     * takes that file's path and size. False when the image cannot be read or written.
     */
    public boolean compress(ImageCompressor compressor, boolean isCompress) {
        File out = compressor.compress(isCompress);
        if (out == null) {
            return false;
        }
        mCompressPath = out.getAbsolutePath();
        mSize = String.valueOf(out.length());
        return true;
    }

    /**
     * Drops the location and camera tags from the compressed file (or the file itself); only a
     * JPEG carries them.
     */
    public void removeExif() {
        try {
            ExifInterface exif = new ExifInterface(mCompressPath != null ? mCompressPath : mPath);
            for (String tag : PRIVATE_TAGS) {
                exif.setAttribute(tag, null);
            }
            exif.saveAttributes();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mThumbnailPath);
        dest.writeString(mCompressPath);
        dest.writeString(mMimeType);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel in) {
            return new ImageMedia(in);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };

    public static class Builder {
        private final ImageMedia mMedia;

        public Builder(String id, String path) {
            mMedia = new ImageMedia(id, path);
        }

        public Builder setThumbnailPath(String thumbnailPath) {
            mMedia.mThumbnailPath = thumbnailPath;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mMedia.mMimeType = mimeType;
            return this;
        }

        public Builder setSize(String size) {
            mMedia.mSize = size;
            return this;
        }

        public Builder setWidth(int width) {
            mMedia.mWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            mMedia.mHeight = height;
            return this;
        }

        public ImageMedia build() {
            return mMedia;
        }
    }
}
