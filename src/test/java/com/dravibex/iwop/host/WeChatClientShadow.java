package com.dravibex.iwop.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A WeChat client the host installs (AppHost.install("com.tencent.mm")) passes the WeChat SDK's check of
 * its signing certificate, as the maker's signed client would on a device, tells its API level and takes
 * the requests that the SDK sends to its provider.
 */
@Implements(className = "com.tencent.mm.opensdk.openapi.WXApiImplComm", isInAndroidSdk = false)
public class WeChatClientShadow {

    /** Its API level, as its manifest's meta-data tells the SDK. */
    static final int API_LEVEL = 0x28000800;
    /**
     * Each request the provider takes, as "<last path segment> [args]". Every add locks on this
     * list, so a reader should lock on it too.
     */
    static final List<String> sRequests = new ArrayList<>();

    @Implementation
    public static boolean validateAppSignature(Context context, Signature[] signatures, boolean check) {
        // The signatures and the check flag are ignored, so every installed client passes the
        // SDK's check.
        return true;
    }

    /** The client's provider, through which the SDK sends some requests (e.g. openCustomerServiceChat): each is kept. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A query whose last path segment is "sharedpref" is not kept; any other query is
            // recorded with its selection args.
            if (!"sharedpref".equals(uri.getLastPathSegment())) {
                synchronized (sRequests) {
                    sRequests.add(uri.getLastPathSegment() + " " + Arrays.toString(args));
                }
            }
            // Every query gets a null cursor, so the SDK never reads rows from this provider.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
