/*
 * Reusable transformers, applied with compose, that subscribe on the io scheduler and deliver
 * results on the Android main thread. responseThread is the same transformer fixed to
 * ResponseBody.
 */
package com.dravibex.iwop.handler.rxJava;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

/**
 * Work on the io threads, results on the main thread.
 */
public class RxSchedulersHelper {

    public static <T> ObservableTransformer<T, T> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static ObservableTransformer<ResponseBody, ResponseBody> responseThread() {
        return io_main();
    }
}
