/*
 * Receives camera results: lists of captured or recorded media, or a request to leave.
 */
package com.dravibex.iwop.Camera;

import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;

/**
 * 拍摄结果回调
 */
public interface JCameraListener {
    void captureSuccess(ArrayList<ImageMedia> medias);

    void recordSuccess(ArrayList<ImageMedia> medias);

    void quit();
}
