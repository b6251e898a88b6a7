/*
 * Callbacks a record button sends to its host: zoom, start and stop recording.
 */
package com.lordelin.recordlib;

public interface RecordButtonInterface {
	/**
	 * 缩放
	 */
	public void btn_Zoom(boolean zoom);
	/**
	 * 开始录制
	 */
	public void btn_StartRecord();
	/**
	 * 结束录制
	 */
	public void btn_StopRecord();
}
