/*
 * Wraps android.util.Log so that every message passes through the AppData.loggingEnabled switch;
 * the one-argument forms use the library tag, and the two-argument forms use a tag supplied by the
 * caller.
 */
package be.ralrilix.zseidlib.domain;

import android.util.Log;

public class LogUtil {
    public static void Logi(String msg) {
        // The flag is a compile-time constant, so while logging is off these bodies do nothing.
        if (AppData.loggingEnabled) {
            Log.i(AppData.TAG, msg);
        }
    }

    public static void Logd(String msg) {
        if (AppData.loggingEnabled) {
            Log.d(AppData.TAG, msg);
        }
    }

    public static void Loge(String msg) {
        if (AppData.loggingEnabled) {
            Log.e(AppData.TAG, msg);
        }
    }

    public static void Logi(String TAG, String msg) {
        if (AppData.loggingEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void Logd(String TAG, String msg) {
        if (AppData.loggingEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void Loge(String TAG, String msg) {
        if (AppData.loggingEnabled) {
            Log.e(TAG, msg);
        }
    }
}
