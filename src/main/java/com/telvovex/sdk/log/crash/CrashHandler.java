/*
 * Installs itself as the process default uncaught-exception handler. On a crash it formats the
 * throwable into a delimited report, appends it to CrashLogStore, ends the user-action session
 * with exit_crash and records a crash event, then passes the crash on. install must run before any
 * crash can be caught, and it saves the previously installed handler so that handler can still
 * finish the crash.
 */
package com.telvovex.sdk.log.crash;

import android.content.Context;

import com.telvovex.sdk.log.UserActionTracker;
import com.telvovex.sdk.stat.EventTracker;
import com.telvovex.sdk.utils.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "com.telvovex.sdk.d.a.b";

    // 默认的异常处理
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 上下文
    private Context appContext;

    private static CrashHandler instance;

    public CrashHandler(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Returns null for a null context; otherwise the first context creates the shared instance and
     * later ones are ignored.
     */
    public static CrashHandler getInstance(Context context) {
        if (context == null) {
            Logger.error(TAG, "Context is null");
            return null;
        }
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    public static String formatLogTime() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * 生成崩溃日志内容
     */
    private String buildReport(Throwable throwable) {
        // The report is wrapped between &start---$$$ and &end---$$$$$$$$$ markers, and each
        // newline of the stack trace is replaced with $$$, so each crash stays on one line within
        // the appended file.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("logTime:" + formatLogTime()).append("$$$");

        stringBuilder.append("exception:" + throwable.toString()).append("$$$");

        // print exception stack trace
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        String stackRecordInfo = stringWriter.toString();
        printWriter.close();

        stringBuilder.append("crashDump:{" + stackRecordInfo.replace("\n", "$$$") + "}").append("$$$");
        stringBuilder.append("&end---$$$$$$$$$");
        stringBuilder.insert(0, "&start---$$$");
        return stringBuilder.toString();
    }

    /**
     * 初始化安装Thread.getDefaultUncaughtExceptionHandler和Thread.setDefaultUncaughtExceptionHandler
     */
    public void install() {
        if (appContext == null) {
            return;
        }
        // Saved before replacing it so that uncaughtException can delegate to it later.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * handling the exception and save exception information
     */
    public void handleException(Throwable throwable) {
        String report = buildReport(throwable);
        Logger.debug(TAG, report);
        CrashLogStore.getInstance(appContext).saveCrashLog(report);
        UserActionTracker.getInstance().endAction("exit_crash");
        EventTracker.getInstance(appContext).onEvent("crash", "crash");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        handleException(ex);
        ex.printStackTrace();
        //这样 android的UncaughtExceptionHandler才会接手 Force Close 的崩溃行为
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
