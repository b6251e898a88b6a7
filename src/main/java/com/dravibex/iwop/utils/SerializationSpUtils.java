/*
 * Saves objects to SharedPreferences and loads them back. Saving turns an object into bytes with
 * Java serialization and stores them as a Base64 string; loading decodes the string and
 * deserializes it. Writes go through the application-wide context from ApplicationIWOP, while
 * reads use the caller's Context through the SPUtils wrapper. The one-name overloads use that name
 * as both the preferences file and the entry key, so serializationWithSP(obj, k) pairs with
 * deserializationWithSP(context, k) and remove(k). Failures are logged and reported as false or
 * null rather than thrown.
 */
package com.dravibex.iwop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.daldenix.utils.Logger;
import com.dravibex.iwop.ApplicationIWOP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class SerializationSpUtils {

	/**
	 * 将对象序列化后以Base64字符串保存到SP中，SP文件名与key相同
	 *
	 * @param obj
	 *            要保存的对象
	 * @return 是否保存成功
	 */
	public static boolean serializationWithSP(Object obj, String key) {
		// Passes key twice, once as the preferences file name and once as the entry key.
		return serializationWithSP(obj, key, key);
	}

	/**
	 * 将对象序列化后以Base64字符串保存到SP中
	 *
	 * @param obj
	 *            要保存的对象
	 * @param spKey
	 *            SP文件名
	 * @param key
	 *            保存用的key
	 * @return 是否保存成功
	 */
	public static boolean serializationWithSP(Object obj, String spKey, String key) {

		// 创建字节输出流
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// obj and everything it references must be Serializable; otherwise writeObject throws
		// NotSerializableException, which is an IOException and so returns false below.
		try {
			// 创建字节对象输出流
			ObjectOutputStream out = new ObjectOutputStream(baos);
			// 然后将对象进行序列化
			out.writeObject(obj);
			// ObjectOutputStream buffers block data, so it must be flushed before toByteArray or
			// the trailing bytes could be missing.
			out.flush();
			// 将字节输出流转换为字节数组
			byte[] buff = baos.toByteArray();
			// 再将字节数组中的内容转化成字符串形式保存在sp中
			String objectStr = android.util.Base64.encodeToString(buff, android.util.Base64.DEFAULT);
			// Base64.DEFAULT inserts line breaks; the reader decodes with the same flag, so the
			// two must stay in step.
			SharedPreferences sp = ApplicationIWOP.getInstance().getSharedPreferences(spKey, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(key, objectStr);
			// apply queues the disk write in the background, so true means the value was handed to
			// the editor, not that it reached storage.
			edit.apply();
			// 关闭流
			out.close();
			baos.close();
			return true;
		} catch (IOException e) {
			Logger.e(1, "序列化失败:" + e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Empties the whole preferences file named key, removing every entry in it, not just the entry
	 * called key.
	 */
	public static void clear(String key) {
		ApplicationIWOP.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).edit().clear().apply();
	}

	public static void remove(String key) {
		// Same file-and-key convention as the one-key save, so this undoes
		// serializationWithSP(obj, key).
		ApplicationIWOP.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE).edit().remove(key).apply();
	}

	public static void remove(String spKey, String key) {
		ApplicationIWOP.getInstance().getSharedPreferences(spKey, Context.MODE_PRIVATE).edit().remove(key).apply();
	}

	public static Map<String, ?> getAll(String spKey) {
		// Values written by serializationWithSP come back here as Base64 strings, not as the
		// original objects.
		return ApplicationIWOP.getInstance().getSharedPreferences(spKey, Context.MODE_PRIVATE).getAll();
	}

	/**
	 * 读取本地保存的对象，SP文件名与key相同
	 *
	 * @param context
	 *            上下文
	 * @param cls
	 *            SP文件名及key
	 * @return 反序列化得到的对象，失败时为null
	 */
	public static Object deserializationWithSP(Context context, String cls) {
		return deserializationWithSP(context, cls, cls);
	}

	/**
	 * cls names the preferences file. A missing or empty entry yields null without attempting to
	 * decode.
	 */
	public static Object deserializationWithSP(Context context, String cls, String key) {
		// 读取本地保存的实例

		// 实例化sharedpreferences对象
		com.daldenix.utils.SPUtils sp = new com.daldenix.utils.SPUtils(context, cls);
		// 拿出数据
		String objectData = sp.getString(key, "");
		// sp中没有保存数据
		if (TextUtils.isEmpty(objectData)) {
			return null;
		}
		byte[] data = Base64.decode(objectData.getBytes(), Base64.DEFAULT);
		// 数据操作
		ObjectInputStream ois = null;
		try {

			ois = new ObjectInputStream(new ByteArrayInputStream(data));
			// The caller must cast the result. The stored class must be on the classpath with a
			// compatible serialVersionUID; otherwise InvalidClassException or
			// ClassNotFoundException is caught and null is returned.
			return ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Logger.w("反对象序列化失败！e = " + e.toString());
			e.printStackTrace();
		}

		// Reached only after a caught read failure.
		return null;

	}
}
