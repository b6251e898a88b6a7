/*
 * Drives the app end to end under Robolectric: each test logs in through the real screens, opens a
 * home app page, sends it a page command and checks the video wall activity that opens. The tests
 * cover a camera tree per organisation with pull-to-refresh and channel lists from a platform
 * config. They also cover playback in the selected box with retry after a stream error, the
 * sharpness, zoom and layout controls, stopping and resuming playback, replacing the adapter, and
 * the older activity's login. Private fields of the activity, boxes and players are read by
 * reflection, and touches are built as raw MotionEvents sent straight to views.
 */
package com.dravibex.iwop.hik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravibex.hk_v2.R;
import com.dravibex.hk_v2.view.SnappingScrollView;
import com.dravibex.hk_v2.view.VideoBoxTexture;
import com.dravibex.iwop.activity.HikPlayActivity;
import com.dravibex.iwop.activity.HikPlayV2Activity;
import com.dravibex.iwop.host.AppHost;
import com.dravibex.iwop.host.RecordingWebViewShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The video wall opened by a page command, against the server stand-in's video servers and gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebViewShadow.class, qualifiers = "w360dp-h760dp")
public class HikWallJobsTest {
    /**
     * Platform config for the V3 command with two channels; %s is the app secret, and a different
     * secret makes the play address request fail in vmModeChannelsPlayInTappedBox.
     */
    private static final String VM = "{\"apiHost\":\"https://app.vendor.example\",\"appKey\":\"20240001\",\"appSecret\":\"%s\","
            + "\"vmName\":\"园区视频平台\",\"channels\":[{\"name\":\"东门入口\",\"channel\":\"cam-east-gate\"},"
            + "{\"name\":\"地下停车场\",\"channel\":\"cam-parking\"}]}";
    /**
     * JUnit builds a new test instance for each test, so each test starts with its own host.
     */
    private final AppHost host = new AppHost();

    /** Logs in, opens the first home app page and sends the page command. */
    private void open(String command, String params) {
        // The order follows the screens: agreement, login form, home list, the app page, then any
        // dialogs, before the command is sent.
        host.launch();
        await(() -> host.shown("tv_agree"));
        host.tap("tv_agree");
        await(() -> host.shown("edt_user_name"));
        host.type("edt_user_name", "zhangsan").type("edt_user_pwd", "123456").tap("btn_account_login");
        await(() -> host.shown("item_title"));
        host.item("flex_apps", 0);
        await(() -> host.shown("forum_context"));
        while (host.shown("button2")) {
            host.dialog(2);    // the maintenance notice and the update offer
        }
        host.js(command, params);
        // Both the V2 and the V3 command are expected to open HikPlayV2Activity.
        assertTrue(host.top() instanceof HikPlayV2Activity);
    }

    private void await(BooleanSupplier done) {
        // Checks first, then waits; 100 rounds of 100 ms allow about 10 seconds before failing
        // with a dump of the screen.
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            host.waitMs(100);
        }
        fail(host.screen());
    }

    private VideoBoxTexture box(int i) {
        // The index is the box's position in the activity's private mBoxList.
        List<VideoBoxTexture> boxes = ReflectionHelpers.getField(host.top(), "mBoxList");
        return boxes.get(i);
    }

    /** add, loading, retry or playing, and the camera's name. */
    private String state(int i) {
        VideoBoxTexture b = box(i);
        // Indicators are checked in the order add, loading, retry; a box showing none of them
        // counts as playing.
        String s = b.findViewById(R.id.iv_add_cam).isShown() ? "add" : b.findViewById(R.id.prg_video).isShown() ? "loading"
                : b.findViewById(R.id.iv_play_cam).isShown() ? "retry" : "playing";
        // A box with a camera gets a space and the camera name appended, so a playing box reads as
        // playing followed by the name.
        return s + (b.getCameraNode() == null ? "" : " " + b.getCameraNode().mName);
    }

    private void await(int box, String state) {
        // Matches the whole string, name included.
        await(() -> state.equals(state(box)));
    }

    private void awaitText(String text) {
        await(() -> host.screen().contains(text));
    }

    @Test
    public void orgModeTreePlaysInSelectedBoxAndRetries() {
        open("showHikVisionV2", "{\"orgId\":11}");
        host.tap("l_layout_came_select");
        awaitText("园区视频平台");
        host.item("rc_simple", 0);
        awaitText("地下停车场");
        assertTrue(host.screen().contains("东门入口") && !host.screen().contains("物业监控"));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) host.find("refresh_layout");
        refresh.setRefreshing(true);    // what a pull does
        // setRefreshing does not call the listener, so it is fetched from the private mListener
        // field and called as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        await(() -> !refresh.isRefreshing());
        String s = host.screen();
        // The platform name appearing once, with no channel names, means the refresh rebuilt the
        // tree collapsed and without a duplicate root.
        assertTrue(s, s.indexOf("园区视频平台") == s.lastIndexOf("园区视频平台") && !s.contains("东门入口"));
        host.item("rc_simple", 0);
        awaitText("东门入口");
        // Selects box 1 first, so the channel chosen next plays there and box 0 stays empty.
        tap(box(1).getSurfaceView());
        assertTrue(box(1).isSelected());
        host.item("rc_simple", 1);
        await(1, "playing 东门入口");
        assertEquals("add", state(0));
        // Choosing a channel hides the list.
        assertFalse(host.shown("rc_simple"));
        shadowOf(player(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);    // the stream breaks
        await(1, "retry 东门入口");
        // The retry icon plays the same camera again.
        host.tap("iv_play_cam");
        await(1, "playing 东门入口");
        host.tap("l_layout_came_select");
        assertTrue(host.shown("rc_simple"));
        // The first back closes the list and the second leaves the activity.
        host.back();
        assertFalse(host.shown("rc_simple"));
        host.back();
        assertFalse(host.top() instanceof HikPlayV2Activity);
    }

    @Test
    public void vmModeChannelsPlayInTappedBox() {
        open("showHikVisionV3", String.format(VM, "stub-secret-1"));
        // The add icon of box 2 opens the channel list directly, with the platform and both
        // channels.
        box(2).findViewById(R.id.iv_add_cam).performClick();
        host.settle();
        String s = host.screen();
        assertTrue(s, s.contains("园区视频平台") && s.contains("东门入口") && s.contains("地下停车场"));
        host.item("rc_simple", 1);
        await(2, "playing 地下停车场");
        assertEquals("add", state(0));
        // Leaves and sends the command again with a wrong secret; the failure shows as a toast and
        // box 0 stays empty.
        host.back().js("showHikVisionV3", String.format(VM, "wrong"));
        host.tap("l_layout_came_select").item("rc_simple", 0);
        awaitText("toast: 获取播放地址失败:data error");
        assertEquals("add", state(0));
    }

    @Test
    public void controlsActOnSelectedBox() {
        open("showHikVisionV3", String.format(VM, "stub-secret-1"));
        host.tap("l_layout_came_select").item("rc_simple", 0);
        await(0, "playing 东门入口");
        // sharpness: the level of the selected box, played again
        MediaPlayer first = player(0);
        // Picks the first option in the sharpness dialog; the test expects level 1 and a changed
        // label.
        host.tap("btn_clear_level").tap("rb_sd_0").back();
        assertEquals("高清", ((TextView) host.find("btn_clear_level")).getText().toString());
        assertEquals(1, box(0).getVideoConfig().mSdLevel);
        // A new player object that is playing shows the box was played again at the new level.
        await(() -> player(0) != first && streaming(0));
        // zoom: a pinch enlarges the picture only while zoom is on
        pinch(box(0).getSurfaceView());
        assertFalse(box(0).isZoomed());
        host.tap("btn_zoom");
        assertTrue(host.find("btn_zoom").isSelected());
        pinch(box(0).getSurfaceView());
        assertTrue(box(0).isZoomed());
        host.tap("btn_zoom");
        // Turning zoom off also resets the enlarged picture.
        assertFalse(box(0).isZoomed());
        // line layout: one box a page, a swipe goes to the next page and selects its box
        host.tap("f_layout_sort_line");
        // In the line layout each box is as wide as the scroll view.
        assertEquals(host.find("snap_sc").getWidth(), box(1).getWidth());
        swipe(host.find("snap_sc"));
        assertTrue(box(1).isSelected() && !box(0).isSelected());
        // The label now follows box 1, not the level set on box 0.
        assertEquals("标清", ((TextView) host.find("btn_clear_level")).getText().toString());
        host.tap("f_layout_sort_grid");
        // In the grid two boxes share the width, within 4 px for rounding.
        assertEquals(host.find("snap_sc").getWidth() / 2, box(1).getWidth(), 4);
        // the stream stops while the screen is away and plays again on return
        host.home();
        // Leaving for the home screen stops playback, and reopening starts it again.
        await(() -> !streaming(0));
        host.reopen();
        await(() -> streaming(0));
        // an adapter set again replaces the boxes
        SnappingScrollView snap = (SnappingScrollView) host.find("snap_sc");
        // Plain Views are not IVideoBox, so they get no callbacks; only the count of children is
        // checked.
        snap.setAdapter(new SnappingScrollView.HorizontalScrollViewAdapter() {
            public int getCount() {
                return 2;
            }

            public View getViewAtPosition(int position) {
                return new View(snap.getContext());
            }
        });
        // The scroll view's only child is the box layout, so two children means the earlier boxes
        // were removed.
        assertEquals(2, ((ViewGroup) snap.getChildAt(0)).getChildCount());
    }

    @Test
    public void v1LogsInAndLoadsTreeWhenStarted() {
        // Starts the older activity straight from an intent with the login extras, without a page
        // command.
        host.deliver(new Intent(RuntimeEnvironment.getApplication(), HikPlayActivity.class).putExtra("address", "vms.example")
                .putExtra("account", "admin").putExtra("pwd", "secret").putExtra("mac", ""));
        assertTrue(host.top() instanceof HikPlayActivity);
        String s = host.screen();
        assertTrue(s, s.contains("toast: 登录成功") && !s.contains("登录中"));
        host.tap("l_layout_came_select");
        s = host.screen();
        assertTrue(s, s.contains("rc_simple") && !s.contains("加载节点中"));
        // Two backs close the list and then the activity, leaving no activity on top.
        host.back().back();
        assertNull(host.top());
    }

    private MediaPlayer player(int box) {
        // Reads the box's player wrapper first, then the MediaPlayer inside it.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(box(box), "mPlayer"), "mPlayer");
    }

    private boolean streaming(int box) {
        // Gives false before any player exists.
        return player(box) != null && player(box).isPlaying();
    }

    private void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one spot, dispatched to the view itself so no parent can
        // intercept them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        host.settle();
    }

    private void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        int w = v.getWidth();
        // Example with a 1000 px wide view: down at 980, moves every 20 ms to 792, 604, 416, 228
        // and 40, then up at 40. That is a 940 px drag to the left, which scrolls the content
        // forward by nearly one page.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 20, 50, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w - 20 - (w - 60) * i / 5f, 50, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 40, 50, 0));
        host.settle();
    }

    /** Two fingers moving apart over the view. */
    private void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        float c = v.getWidth() / 2f, h = v.getHeight() / 2f;
        for (int i = 0; i <= 6; i++) {
            // Each finger sits d px from the centre on both axes, so the offset grows from 40 to
            // 160 px over the moves.
            float d = 40 + 20 * i;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            if (i == 0) {
                // A one-pointer ACTION_DOWN must come before the second finger's
                // ACTION_POINTER_DOWN, and both start at the same spread.
                v.dispatchTouchEvent(event(t, action, 1, c - d, h - d, c + d, h + d));
                // The second pointer's index is packed into the action bits.
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            v.dispatchTouchEvent(event(t + 20 * i, action, 2, c - d, h - d, c + d, h + d));
        }
        // The second finger lifts at the widest spread, then the first, so the gesture ends as a
        // normal pinch.
        v.dispatchTouchEvent(event(t + 140, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, c - 160, h - 160, c + 160, h + 160));
        v.dispatchTouchEvent(event(t + 160, MotionEvent.ACTION_UP, 1, c - 160, h - 160, 0, 0));
        host.settle();
    }

    private static MotionEvent event(long t, int action, int n, float x0, float y0, float x1, float y1) {
        // Pointer ids start at 0; the first pointer takes x0, y0 and every later one takes x1, y1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The down time is set 200 ms before the event time; meta state, buttons, device, edge
        // flags, source and flags are all zero, and both precisions are 1.
        return MotionEvent.obtain(t - 200, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
