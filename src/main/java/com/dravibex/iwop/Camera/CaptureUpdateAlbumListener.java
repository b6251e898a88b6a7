/*
 * Callback that receives the album list after a successful update.
 */
package com.dravibex.iwop.Camera;

import com.dravibex.iwop.models.AlbumBean;

import java.util.ArrayList;

public interface CaptureUpdateAlbumListener {
    void updateSuccess(ArrayList<AlbumBean> mListAlbum);
}
