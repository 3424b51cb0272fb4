package com.belriren.mytrackflowlibrary.logcat;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app's log, as the device's "logcat -d" prints it. A failure to run logcat gives the text
 * read so far.
 */
public class LogcatAppData {
    Context context;

    public LogcatAppData(Context context) {
        this.context = context;
    }

    public String getLog() {
        StringBuilder log = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            }
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return log.toString();
    }
}
