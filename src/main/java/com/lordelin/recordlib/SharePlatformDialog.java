/*
 * An activity, shaped as a bottom panel, that records one MP3 clip to the file path given in the
 * launching intent's mp3_path extra. ClickStartView drives it through the RecordButtonInterface
 * callbacks. Starting builds an MP3Recorder that feeds the AudioWaveView's sample list. Stopping
 * freezes the waveform into a bitmap and shows the SendViewLittle back and select choices. Select
 * saves that bitmap next to the clip and returns the clip path with result code 1000, while back
 * deletes the clip and restores the recording controls. Every close path except returning the
 * result goes through the overridden finish, which runs resolveError.
 */
package com.lordelin.recordlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lordelin.recordlib.view.AudioPlayer;
import com.lordelin.recordlib.view.AudioWaveView;
import com.lordelin.recordlib.view.ClickStartView;
import com.lordelin.recordlib.view.MP3Recorder;
import com.lordelin.recordlib.view.SendViewLittle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePlatformDialog extends Activity implements RecordButtonInterface{
	/**
	 * Intent extra key for the output file path, read once in onCreate and then used by recording,
	 * cancelling, thumbnail writing and cleanup.
	 */
	public static final String RECORD_MP3_PATH = "mp3_path";
	private View menuView;
	private SendViewLittle send;
	private LinearLayout recordLayout;
	private ImageView recorder_cancel;
	private ImageView iv_complebitmap;
	private String mp3Path;
	private MP3Recorder mRecorder;
	private AudioWaveView audioWave;
	/**
	 * Handed to ClickStartView.setMaxTime; defaults to 6000 when the intent has no max_time extra.
	 */
	private int maxTime;//录音最大时长
	private AudioPlayer audioPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			mp3Path = getIntent().getStringExtra(RECORD_MP3_PATH);
			maxTime = getIntent().getIntExtra("max_time", 6000);
		}
		initMenuDialog();
	}
	
	private void initMenuDialog() {
		menuView = View.inflate(this, R.layout.__record_share_platforms, null);
		setContentView(menuView);
		// 设置对话框的布局
		setDialogLayout();
	}

	/**
	 * Sets window attributes for a panel 220 dp tall (440 px at density 2), full screen width and
	 * pinned to the bottom. It also looks up the views, so it must run after setContentView.
	 */
	@SuppressWarnings("deprecation")
	private void setDialogLayout() {
		WindowManager.LayoutParams p = getWindow().getAttributes();
		float density = getResources().getDisplayMetrics().density;
		p.height = (int) (220 * density);
		p.width = getResources().getDisplayMetrics().widthPixels;
		p.gravity = Gravity.BOTTOM;
		audioWave = (AudioWaveView)findViewById(R.id.audioWave);
		send = (SendViewLittle) findViewById(R.id.view_send);
		recordLayout = (LinearLayout) findViewById(R.id.recording_layout);
		recorder_cancel = (ImageView) findViewById(R.id.recorder_cancel);
		iv_complebitmap = (ImageView) findViewById(R.id.iv_complebitmap);
		recorder_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ClickStartView csv = (ClickStartView) findViewById(R.id.recorder_videobtn);
		// Makes this activity the receiver of btn_StartRecord and btn_StopRecord.
		csv.setOnRecordButtonListener(this);
		csv.setMaxTime(maxTime);
	}
	
	//判断是否点击了边缘
	private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth()+slop))
                || (y > (decorView.getHeight()+slop));
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming outside down events stops the default Activity handling from acting on them,
		// such as closing a dialog-styled window on an outside touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event) && getWindow().peekDecorView() != null) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the Menu key closes through the overridden finish, so a clip that was not sent
		// is deleted.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			dismissMenu();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 关闭菜单
	 */
	public void dismissMenu() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void btn_Zoom(boolean zoom) {}

	@Override
	public void btn_StartRecord() {
		resolveRecord();
	}

	@Override
	public void btn_StopRecord() {
		resolveStopRecord();
	}
	
	private void resolveRecord(){
		mRecorder = new MP3Recorder(new File(mp3Path));
		// Screen width in dp: pixels divided by the integer pixels-per-dp, e.g. 1080 / 3 = 360. It
		// is passed with the wave view's list to setDataList.
		int width = Utils.getInstance().getWidthPixels(this) / Utils.getInstance().dp2px(this, 1);
		mRecorder.setDataList(audioWave.getRecList(), width);
		// The handler is created on the main thread, so the Toast and view calls in it are
		// allowed; messages other than 22 are ignored.
		mRecorder.setErrorHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 22: 没有录音权限
				if(msg.what == 22){
					Toast.makeText(SharePlatformDialog.this, "没有麦克风权限", Toast.LENGTH_SHORT).show();
					resolveError();
				}
			}
		});
		// The recorder starts before the wave view; if starting throws, the partial file is
		// removed by resolveError.
		try {
			mRecorder.start();
			audioWave.startView();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "录音出现异常", Toast.LENGTH_SHORT).show();
			resolveError();
		}
	}
	
	//录制过程发生异常
	private void resolveError(){
		if(mp3Path != null){
			File file = new File(mp3Path);
			if(file.exists()){
				file.delete();
			}
			if(mRecorder != null && mRecorder.isRecording()){
				mRecorder.stop();
				audioWave.stopView();
			}
		}
	}
	
	private void resolveStopRecord(){
		// Only acts while recording, so repeated stop callbacks do nothing.
		if(mRecorder != null && mRecorder.isRecording()){
			mRecorder.setPause(false);
			mRecorder.stop();
			audioWave.stopView();
			recordLayout.setVisibility(View.INVISIBLE);
			recorder_cancel.setVisibility(View.INVISIBLE);
			iv_complebitmap.setVisibility(View.VISIBLE);
			// The finished waveform bitmap replaces the live recording controls.
			iv_complebitmap.setImageBitmap(audioWave.getmCompleBitmap());
			
			// Listeners are attached only after a successful stop, so back and select always act
			// on a finished clip.
			send.backLayout.setOnClickListener(backClick);
			send.selectLayout.setOnClickListener(selectClick);
			send.startAnim();
		}
	}
	
	private View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelVideo();
		}
	};
	private View.OnClickListener selectClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			useVideo();
		}
	};
	
	/**
	 * Keeps the activity open: it deletes the clip and restores the controls so a new recording
	 * can start.
	 */
	public void cancelVideo() {
		send.stopAnim();
		File file = new File(mp3Path);
		if(file.exists()){
			file.delete();
		}
		recordLayout.setVisibility(View.VISIBLE);
		recorder_cancel.setVisibility(View.VISIBLE);
		iv_complebitmap.setVisibility(View.GONE);
	}

	/**
	 * 使用录音
	 */
	public void useVideo() {
		try{  
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			audioWave.getmCompleBitmap().compress(Bitmap.CompressFormat.JPEG,100,baos);  
			String thumbPath = mp3Path+"-thumb.png";
			FileOutputStream fos = new  FileOutputStream(thumbPath);  
			fos.write(baos.toByteArray());  
			fos.flush();  
			fos.close();  
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.parse(thumbPath);
			mediaScanIntent.setData(contentUri);
			this.sendBroadcast(mediaScanIntent);
		}catch (IOException e) {
			e.printStackTrace();
		}
		returnVideoPath(mp3Path);
	}
	
	/**
	 * Returns the path under extra TAKE_VIDEO_PATH with code 1000. It calls super.finish directly,
	 * so the overridden finish, whose resolveError would delete the clip, is skipped.
	 */
	public void returnVideoPath(String path){
		Intent intent = new Intent();
		intent.putExtra("TAKE_VIDEO_PATH", path);
		this.setResult(1000, intent);
		super.finish();
		overridePendingTransition(-1,-1);
	}
	
	@Override
	public void finish() {
		resolveError();
		super.finish();
		overridePendingTransition(-1,-1);
	}
	
}
