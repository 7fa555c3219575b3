package ai.vernacular.utils;

import android.util.Log;

/**
 * Logs of the SDK, under one tag
 */
public class LogUtil {

    private static final String TAG = "VernacularSdk";

    private LogUtil() {
        //Don't allow constructions
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
