// Stand-in for the Tencent LiteAV SDK (native, not served): the video view the code declares but
// never creates.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void onDestroy() {
    }
}
