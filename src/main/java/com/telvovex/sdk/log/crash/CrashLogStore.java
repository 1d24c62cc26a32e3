/*
 * Keeps crash reports in a single file named crash.log in the app's internal files directory.
 * saveCrashLog appends each report, readCrashLog returns the whole file as text, and
 * deleteCrashLog removes it, which CrashReporter does after a successful upload. The single
 * instance holds the application context of the first context passed, and that context sets the
 * directory.
 */
package com.telvovex.sdk.log.crash;

import android.content.Context;

import com.telvovex.sdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CrashLogStore {

    private static final String TAG = "com.telvovex.sdk.d.a.c";
    private Context appContext;
    private static CrashLogStore instance ;

    public static synchronized CrashLogStore getInstance(Context context) {
        if (context == null) {
            Logger.error(TAG, "Context is null");
            return null;
        }
        if (instance == null) {
            instance = new CrashLogStore(context);
        }
        return instance;
    }

    private CrashLogStore(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns null when the file does not exist yet, which lets readCrashLog tell "no crash" apart
     * from an empty file.
     */
    public File getCrashFile() {
        File dir = appContext.getFilesDir();
        File file = new File(dir, "crash.log");
        if (file.exists()) {
            return file;
        }
        else {
            return null;
        }
    }

    /**
     * CrashHandler.handleException调用
     */
    public boolean saveCrashLog(String crashInfo) {
        try {
            File dir = appContext.getFilesDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File crashFile = new File(dir, "crash.log");
            // Opened in append mode so reports from several crashes add up until the file is
            // deleted; the bytes use the platform default charset.
            try (FileOutputStream fileOutputStream = new FileOutputStream(crashFile, true)) {
                fileOutputStream.write(crashInfo.getBytes());
            }
            return true;
        }catch (Exception ex) {
            ex.printStackTrace();
            Logger.error(TAG, "saveLogFile2Internal failed!");
            return false;

        }

    }
    /**
     * Returns false if the file was absent or could not be removed.
     */
    public boolean deleteCrashLog() {

        File dir = appContext.getFilesDir();
        File crashFile = new File(dir,  "crash.log");
        return crashFile.delete();
    }

    /**
     * CrashReporter.class使用
     */
    public String readCrashLog() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        File file = getCrashFile();
        if (file == null) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int size = 0;
            while ((size = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, size);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Null is returned only when there is no file; after a read failure, whatever bytes were
        // read before it are returned, decoded with the platform default charset.
        return baos.toString();
    }
}
