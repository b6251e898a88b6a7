package com.dravibex.iwop.net;

import com.dravibex.iwop.handler.ResponseHandler;
import com.dravibex.iwop.handler.error.ValidateException;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * Sorts the errors of a request chain: a failed session check goes to onInvalidateError, an
 * HTTP error to onError with its status, a transport failure to onNetError, the rest to onError
 * with -1.
 */
public abstract class SimpleWebObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ValidateException) {
            ValidateException ve = (ValidateException) e;
            // When onInvalidateError does not handle it, the error still reaches onError with -1.
            if (!onInvalidateError(ve.isOffLine, ve.isNeedLogin)) {
                onError(-1, e.getMessage(), e);
            }
        } else if (e instanceof HttpException) {
            HttpException he = (HttpException) e;
            String msg = null;
            // The response is guarded against null. The error body can be read only once, and it
            // is consumed here.
            ResponseBody body = he.response() == null ? null : he.response().errorBody();
            if (body != null) {
                try {
                    msg = ResponseHandler.getErrorDescription(body.string());
                } catch (IOException ignored) {
                }
            }
            // The server's description wins over the HTTP reason phrase. A missing, unreadable or
            // null description falls back to he.message().
            onError(he.code(), msg == null ? he.message() : msg, e);
        } else if (e instanceof IOException) {
            // Transport failures such as timeouts carry no HTTP status, hence -1.
            onNetError(-1, e);
        } else {
            onError(-1, e.getMessage(), e);
        }
    }

    public abstract void onError(int code, String msg, Throwable e);

    protected abstract void onNetError(int code, Throwable e);

    /**
     * @return true when handled; else onError follows
     */
    protected boolean onInvalidateError(boolean isOffline, boolean isSessionFailed) {
        // With the default false, every failed session check ends up in onError with -1.
        return false;
    }
}
