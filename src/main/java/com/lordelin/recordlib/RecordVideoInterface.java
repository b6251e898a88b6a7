package com.lordelin.recordlib;

/**
 * Callbacks that report recording progress and outcome: start, elapsed time, finished file path,
 * error, and captured photo bytes.
 */
public interface RecordVideoInterface {
	/**
	 * 开始录制
	 */
	public void control_startRecord();
	/**
	 * 正在录制
	 * @param time 长度
	 */
	public void control_Recording(long time);
	/**
	 * 录制完成
	 * @param fileName 文件路径
	 */
	public void control_RecordFinish(String fileName);
	/**
	 * 录制发生错误
	 */
	public void control_RecordError();
	/**
	 * 拍摄照片
	 * @param data 照片数据
	 */
	public void control_TakePhoto(byte[] data);
}
