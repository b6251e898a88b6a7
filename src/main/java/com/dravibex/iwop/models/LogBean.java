/*
 * Captures one log record with its creation time, the app's version code and, optionally, the code
 * position that made it, then renders it as a JSON string.
 */
package com.dravibex.iwop.models;

import com.dravibex.iwop.ApplicationIWOP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log entry: level, tag, message, time, app version and where it was made.
 */
public class LogBean {
    /**
     * A value of -1 means not yet looked up; the first getVersion call replaces it for the rest of
     * the process.
     */
    private static int sVersion = -1;

    public int mVersion;
    public long mTime;
    public String mLevel;
    public String mTag;
    public String mMessage;
    /**
     * class.method:line of the logging code, or null.
     */
    public String mPosition;

    public LogBean() {
        mTime = System.currentTimeMillis();
        mVersion = getVersion();
    }

    /**
     * @param stackLevel frames above this constructor, 1 being the code that creates the bean
     */
    public LogBean(int stackLevel) {
        this();
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 0) {
            // stack[0] is this constructor, so stackLevel 1 is its caller; the index is clamped,
            // e.g. -2 gives 0 and 9 on a 4-frame stack gives 3.
            StackTraceElement e = stack[Math.min(Math.max(stackLevel, 0), stack.length - 1)];
            mPosition = e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
        }
    }

    public void setLogMessage(String level, String tag, String message) {
        mLevel = level;
        mTag = tag;
        mMessage = message;
    }

    public String toJSON() {
        JSONObject object = new JSONObject();
        try {
            // put with a null value drops the key, so a bean without a position has no "position"
            // field.
            object.put("level", mLevel).put("tag", mTag).put("message", mMessage)
                    .put("time", mTime).put("version", mVersion).put("position", mPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private static int getVersion() {
        if (sVersion < 0) {
            try {
                sVersion = ApplicationIWOP.getContext().getPackageManager()
                        .getPackageInfo(ApplicationIWOP.getContext().getPackageName(), 0).versionCode;
            } catch (Exception e) {
                // 0 is cached like a real version, so a failed lookup is not retried.
                sVersion = 0;
            }
        }
        return sVersion;
    }
}
