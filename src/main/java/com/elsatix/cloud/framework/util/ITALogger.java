/*
 * Static wrappers around android.util.Log plus a helper that starts logcat writing into a file on
 * external storage. The two-argument methods pass the caller's tag through, while the one-argument
 * methods use the fixed tag, trim the message and log it in 3000-character pieces so a long
 * message is not cut off. Those pieces are logged only while the constant DEBUG is true, except in
 * debug, which always logs. dump creates the log directory when it is missing before starting
 * logcat.
 */
package com.elsatix.cloud.framework.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 这框架的日志记录类
 */

public class ITALogger {

    private static final boolean DEBUG = true;

    private static final boolean LOGV = false;

    private static final String TAG = "ITACloudFramework";

    /**
     * Piece size for iLong only; the one-argument methods use their own local size of 3000.
     */
    private static final int MAX_LENGTH = 1000;

    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() +
            File.separator +
            "elsatix";

    private static final String LOG_FILE = ITALogger.LOG_DIR + File.separator + "CrashLog";

    /**
     * logcat -v time prefixes each line with a timestamp and -f writes the output to LOG_FILE
     * instead of stdout.
     */
    private static final String PRINT_LOG_EXEC = "logcat -v time -f "+ITALogger.LOG_FILE;

    private ITALogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    /**
     * A message of 2500 characters is logged as pieces 0 to 999, 1000 to 1999 and 2000 to 2499; an
     * empty message logs nothing.
     */
    public static void iLong(String tag, String msg) {
        int strLength = msg.length();
        //按规定长度分段输出
        for (int start = 0; start < strLength; start += MAX_LENGTH) {
            Log.i(tag, msg.substring(start, Math.min(start + MAX_LENGTH, strLength)));
        }
    }

    public static void v(String msg) {
        if (DEBUG) {
            // A null message throws NullPointerException here; an empty or blank one logs nothing.
            String contents = msg.trim();
            int size = 3000;
            int start = 0;
            while (start < contents.length()) {
                String sub;
                // A trimmed message of 7000 characters gives pieces of 3000, 3000 and 1000.
                if (contents.length() > start + size) {
                    sub = contents.substring(start, size + start);
                } else {
                    sub = contents.substring(start);
                }
                start += size;
                // Each piece is trimmed again, so whitespace at a piece boundary is dropped from
                // the log.
                Log.v(TAG, sub.trim());
            }
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            String contents = msg.trim();
            int size = 3000;
            int start = 0;
            while (start < contents.length()) {
                String sub;
                if (contents.length() > start + size) {
                    sub = contents.substring(start, size + start);
                } else {
                    sub = contents.substring(start);
                }
                start += size;
                Log.d(TAG, sub.trim());
            }
        }
    }

    public static void i(String msg) {
        if (DEBUG) {
            String contents = msg.trim();
            int size = 3000;
            int start = 0;
            while (start < contents.length()) {
                String sub;
                if (contents.length() > start + size) {
                    sub = contents.substring(start, size + start);
                } else {
                    sub = contents.substring(start);
                }
                start += size;
                Log.i(TAG, sub.trim());
            }
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            String contents = msg.trim();
            int size = 3000;
            int start = 0;
            while (start < contents.length()) {
                String sub;
                if (contents.length() > start + size) {
                    sub = contents.substring(start, size + start);
                } else {
                    sub = contents.substring(start);
                }
                start += size;
                Log.w(TAG, sub.trim());
            }
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            String contents = msg.trim();
            int size = 3000;
            int start = 0;
            while (start < contents.length()) {
                String sub;
                if (contents.length() > start + size) {
                    sub = contents.substring(start, size + start);
                } else {
                    sub = contents.substring(start);
                }
                start += size;
                Log.e(TAG, sub.trim());
            }
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            String contents = msg.trim();
            int size = 3000;
            int start = 0;
            while (start < contents.length()) {
                String sub;
                if (contents.length() > start + size) {
                    sub = contents.substring(start, size + start);
                } else {
                    sub = contents.substring(start);
                }
                start += size;
                // The throwable is attached to every piece, so its stack trace is logged once per
                // piece.
                Log.e(TAG, sub.trim(), tr);
            }
        }
    }

    public static void wtf(String msg) {
        if (DEBUG) {
            String contents = msg.trim();
            int size = 3000;
            int start = 0;
            while (start < contents.length()) {
                String sub;
                if (contents.length() > start + size) {
                    sub = contents.substring(start, size + start);
                } else {
                    sub = contents.substring(start);
                }
                start += size;
                Log.wtf(TAG, sub.trim());
            }
        }
    }

    /**
     * Not gated on DEBUG. Besides logcat, it prints the length of the whole trimmed message to
     * stdout once for every piece.
     */
    public static void debug(String msg) {
        String contents = msg.trim();
        int size = 3000;
        int start = 0;
        while (start < contents.length()) {
            String sub;
            if (contents.length() > start + size) {
                sub = contents.substring(start, size + start);
            } else {
                sub = contents.substring(start);
            }
            start += size;
            Log.d(TAG, sub.trim());
            System.out.println(contents.length());
        }
    }

    public static void debug(String msg, Throwable tr) {
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it; dump does nothing on
     * false.
     */
    private static boolean checkLogDirectoryAndFiles() {
        //如果log的文件夹不存在则生成一个需要用到的文件夹
        File file = new File(ITALogger.LOG_DIR);
        return (file.exists() || file.mkdirs());
    }

    public static void dump() {
        android.os.Process.myPid();
        if(checkLogDirectoryAndFiles()){
            //执行shell指令进行记录log查看
            try{
                // exec starts logcat as a separate process and returns without waiting for it; a
                // start failure is only logged.
                Runtime.getRuntime().exec(PRINT_LOG_EXEC);
            } catch (IOException e) {
                Log.e(TAG,"Can't print log with runtime",e);
            }
        }
    }
}
