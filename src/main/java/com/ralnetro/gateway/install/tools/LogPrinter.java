/*
 * Appends timestamped text lines to one log file per app package and per day under /sdcard/libs/,
 * named like package.yyyy-MM-dd.log. Each call opens the file, appends to it and closes it. Every
 * failure, including unmounted storage, is swallowed, so logging never throws to the caller.
 */
package com.ralnetro.gateway.install.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogPrinter {
    public static final String TAG = "LogPrinter";
    public static final String SD_STORAGE_DIR = "/sdcard/libs/";

    public LogPrinter() {
        super();
    }

    /**
     * Synchronized on the class so that concurrent callers in one process do not interleave
     * partial lines.
     */
    public synchronized static void log(Context context, String text) {
        try {
            String nowTime = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(new Date());
            String name = context.getPackageName();
            if (!TextUtils.isEmpty(name) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File dirFile = new File(SD_STORAGE_DIR);
                // mkdir creates only the last directory level, so if /sdcard is absent the call
                // returns without writing.
                if (dirFile.exists() || dirFile.mkdir()) {
                    FileOutputStream outStream = null;
                    try {
                        File logFile = new File(SD_STORAGE_DIR + name + "." + nowTime + ".log");
                        if (!logFile.exists() && !logFile.createNewFile()) {
                            return;
                        }

                        outStream = new FileOutputStream(logFile, true);
                        String content = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault())).format(new Date());
                        content = content + "|" + text;
                        // Each line is the date and time with milliseconds, a pipe, then the text,
                        // ended by CRLF. getBytes encodes it with the platform default charset.
                        outStream.write((content + "\r\n").getBytes());
                    } catch (Exception e) {
                        // write failures are ignored
                    } finally {
                        if (outStream != null) {
                            try {
                                outStream.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
        }

    }
}
