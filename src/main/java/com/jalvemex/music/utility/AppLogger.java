/*
 * Both public methods log to logcat first and then go through appendToFile, which opens, writes
 * and closes the file on every call, so nothing stays open between messages. A file problem never
 * reaches the caller: a folder that can't be made is skipped silently, and a failed write is
 * reported only to logcat.
 */
package com.jalvemex.music.utility;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a line to logcat and appends it to JalvemexMusic/log.txt on the external storage, so that
 * a problem can be read back from the device.
 */
public class AppLogger {

    public static void logDebugToFile(String tag, String message) {
        Log.d(tag, message);
        appendToFile("D", tag, message);
    }

    public static void logErrorToFile(String tag, String message) {
        Log.e(tag, message);
        appendToFile("E", tag, message);
    }

    private static void appendToFile(String level, String tag, String message) {
        File folder = new File(Environment.getExternalStorageDirectory(), "JalvemexMusic");
        // When the folder is missing and cannot be created, the message is dropped from the file,
        // and the logcat line is its only record.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        // Locale.US keeps the timestamp digits and separators the same whatever the device's
        // language.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try {
            // The true flag appends, so the file keeps growing across calls and runs.
            FileWriter writer = new FileWriter(new File(folder, "log.txt"), true);
            writer.write(time + " " + level + "/" + tag + ": " + message + "\n");
            writer.close();
        } catch (IOException e) {
            Log.e(tag, "cannot write the log file", e);
        }
    }
}
