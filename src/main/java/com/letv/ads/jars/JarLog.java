/*
 * Logs at error level to Android Log, using JAR as the default tag.
 */
package com.letv.ads.jars;

import android.util.Log;

/**
 * jar 包日志输出类
 */
public class JarLog {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logJarError(String msg) {
        logError("JAR", msg);
    }

}
