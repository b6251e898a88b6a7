/*
 * Contract for HTTP helpers: GET with or without query parameters, form POST, and two kinds of
 * file upload. One upload sends a single file under a given key along with extra fields; the other
 * takes only a parameter map. Each method reports its result through the Callback instead of
 * returning it.
 */
package com.daldenix.net;

import com.daldenix.okhttp.callback.Callback;

import java.io.File;
import java.util.Map;

public interface IHttpUtils {
  void get(String url, Callback callback);

  void get(String url, Map<String, String> params, Callback callback);

  void post(String url, Map<String, String> mapParams, Callback callback);

  void postFile(String url, Map<String, String> map, String key, File file, Callback callback);

  void postFile(String url, Map<String, String> params, Callback callback);
}
