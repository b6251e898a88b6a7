/*
 * Turns a response string into an instance of the requested class.
 */
package com.daldenix.okhttp.callback;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
