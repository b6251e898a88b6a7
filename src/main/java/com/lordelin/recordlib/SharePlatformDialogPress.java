/*
 * An activity, shaped as a bottom panel, where holding a PressStartView records an MP3 into a new
 * file inside the folder given by the launching intent's mp3_path extra. Each start names the file
 * from the current time and keeps that path in recordPath. The PressStartView callbacks start an
 * MP3Recorder that feeds the AudioWaveView and, on stop, show the frozen waveform with
 * SendViewLittle back and select choices. Select writes a waveform thumbnail and returns
 * recordPath with result code 1000; back restores the recording controls. Closing by any other
 * route goes through the overridden finish, which runs resolveError.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lordelin.recordlib.view.AudioPlayer;
import com.lordelin.recordlib.view.AudioWaveView;
import com.lordelin.recordlib.view.MP3Recorder;
import com.lordelin.recordlib.view.PressStartView;
import com.lordelin.recordlib.view.SendViewLittle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePlatformDialogPress extends Activity implements RecordButtonInterface{
	/**
	 * Intent extra key for the folder that new recordings are created in.
	 */
	public static final String RECORD_MP3_PATH = "mp3_path";
	private View menuView;
	private SendViewLittle send;
	private RelativeLayout recordLayout;
	private RelativeLayout recorder_cancel;
	private ImageView iv_complebitmap;
	private String mp3Path;
	/**
	 * File of the current take, set on each start and returned by useVideo.
	 */
	private String recordPath;
	private MP3Recorder mRecorder;
	private AudioWaveView audioWave;
	/**
	 * Passed to PressStartView.setMaxTime; defaults to 60000 when the intent has no max_time
	 * extra.
	 */
	private int maxTime;
	private PressStartView mRecorderBtn;//点击按钮
	private AudioPlayer audioPlayer;//音频播放器
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			mp3Path = getIntent().getStringExtra(RECORD_MP3_PATH);
			maxTime = getIntent().getIntExtra("max_time", 60000);
		}
		initMenuDialog();
	}
	
	private void initMenuDialog() {
		menuView = View.inflate(this, R.layout.__record_share_platforms_press, null);
		setContentView(menuView);
		// 设置对话框的布局
		setDialogLayout();
	}

	/**
	 * Sizes the window to 220 dp by full width at the bottom and binds the views, so it must run
	 * after setContentView.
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
		recordLayout = (RelativeLayout) findViewById(R.id.recording_layout);
		mRecorderBtn = (PressStartView) findViewById(R.id.recorder_mediastartview);
		// Makes this activity the receiver of the press button's start and stop callbacks.
		mRecorderBtn.setOnRecordButtonListener(this);
		mRecorderBtn.setMaxTime(maxTime);
		recorder_cancel = (RelativeLayout) findViewById(R.id.btn_close);
		iv_complebitmap = (ImageView) findViewById(R.id.iv_complebitmap);
		recorder_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
		// Outside down events are consumed, so the default Activity touch handling never sees
		// them.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(this, event) && getWindow().peekDecorView() != null) {
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the Menu key closes through the overridden finish.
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
		// A new file name per take: with mp3Path "/x/rec" at millis 123456 this gives
		// "/x/rec/123456.mp3".
		recordPath = new File(mp3Path, System.currentTimeMillis() + ".mp3").getPath();
		mRecorder = new MP3Recorder(new File(recordPath));
		// Screen width in dp via integer division, e.g. 1080 / 3 = 360, handed with the wave list
		// to setDataList.
		int width = Utils.getInstance().getWidthPixels(this) / Utils.getInstance().dp2px(this, 1);
		mRecorder.setDataList(audioWave.getRecList(), width);
		// Created on the main thread, so the Toast and cleanup may touch views; only message 22 is
		// acted on.
		mRecorder.setErrorHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 22: 没有录音权限
				if(msg.what == 22){
					Toast.makeText(SharePlatformDialogPress.this, "没有麦克风权限", Toast.LENGTH_SHORT).show();
					resolveError();
				}
			}
		});
		// If starting throws, the error Toast is shown and resolveError runs.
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
		// With a null mp3Path nothing happens; otherwise the recorder and waveform are stopped
		// only if still recording.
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
		// Guarded by isRecording, so a second stop callback is ignored.
		if(mRecorder != null && mRecorder.isRecording()){
			mRecorder.setPause(false);
			mRecorder.stop();
			audioWave.stopView();
			// Unlike the click variant, the close button stays visible after stopping.
			recordLayout.setVisibility(View.INVISIBLE);
			iv_complebitmap.setVisibility(View.VISIBLE);
			iv_complebitmap.setImageBitmap(audioWave.getmCompleBitmap());
			
			// Back and select are wired only after a finished take.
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
	 * Stops the send animation and brings back the recording layout so another take can be made.
	 */
	public void cancelVideo() {
		send.stopAnim();
		File file = new File(mp3Path);
		if(file.exists()){
			file.delete();
		}
		recordLayout.setVisibility(View.VISIBLE);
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
		returnVideoPath(recordPath);
	}
	
	/**
	 * Sets code 1000 with extra TAKE_VIDEO_PATH and uses super.finish, so resolveError is not run.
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
