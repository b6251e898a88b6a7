/*
 * Plays one media URL, passed in through intent extras, inside a SuperPlayerExtView. onCreate
 * builds a SuperPlayerModel from the URL. For local mp3 files it adds a cover image path, and when
 * no title was passed it derives one from the URL. The lifecycle callbacks forward resume, pause
 * and destroy to the same view, and the back key leaves fullscreen before it closes the activity.
 */
package com.tencent.liteav.demo.play.iwopPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.liteav.demo.play.R;
import com.tencent.liteav.demo.play.SuperPlayerExtView;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;

import java.io.File;

public class PlayerActivity extends AppCompatActivity {
    private static final String TAG = "player";
    private SuperPlayerExtView mPlayerView;

    /**
     * Puts the "url" and "title" extras that onCreate reads back. The url must be non-null,
     * because onCreate calls startsWith on it without a check.
     */
    public static void actionStart(Context context, String url, String title) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayerView != null) {
            // Releases the player first and then resets it, so nothing keeps playing after the
            // activity is gone.
            mPlayerView.release();
            mPlayerView.resetPlayer();
        }
    }

    /**
     * The first back press in fullscreen only switches to window mode, and a second press finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        // 2 is fullscreen, 1 is window mode
        if (mPlayerView.getPlayMode() == 2)
            mPlayerView.requestPlayMode(1);
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        String url = getIntent().getStringExtra("url");
        String coverUrl = null;
        // A local mp3 gets its cover from a sibling __thumb folder. For example, files/a/song.mp3
        // maps to files/a/__thumb/song.jpg.
        if ((url.startsWith("file:") || url.startsWith(getFilesDir().getAbsolutePath())) && url.contains(".mp3")) {
            String realName = url.substring(url.lastIndexOf(File.separator) + 1, url.lastIndexOf("."));
            coverUrl = url.substring(0, url.lastIndexOf(File.separator)) + File.separator + "__thumb" + File.separator + realName + ".jpg";
            Log.i("player", "---coverUrl" + coverUrl);
        }

        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            // The fallback title is the last path segment with any query cut off. For example,
            // …/v/clip.mp4?t=1 becomes clip.mp4.
            title = url.substring(url.lastIndexOf("/") + 1, url.length());
            if (title.contains("?")) {
                title = title.substring(0, title.indexOf("?"));
            }
        }
        mPlayerView = (SuperPlayerExtView) findViewById(R.id.view_player);
        mPlayerView.setPlayerViewCallback(new SuperPlayerExtView.PlayerViewCallback() {
            @Override
            public void hideViews() {
                Log.i("player", "hideViews");
            }

            @Override
            public void showViews() {
                Log.i("player", "showViews");
            }

            @Override
            public void onQuit(int quitType) {
                Log.i("player", "playMode:" + quitType);
                // Only quitType 1 closes the activity, and any other value is just logged.
                if (quitType == 1) {
                    PlayerActivity.this.finish();
                }
            }
        });
        SuperPlayerModel model = new SuperPlayerModel();
        model.placeholderImage = coverUrl;
        // Set on the shared global config instance rather than on the model.
        SuperPlayerGlobalConfig.getInstance().enableFloatWindow = false;
        model.title = title;
        model.videoURL = url;
        mPlayerView.playWithMode(model);
    }
}
