/*
 * Records nested user actions into one timestamped text log per session and uploads it through
 * LogUploader. startAction opens a session if none is active and pushes the action on a stack.
 * endAction pops it, and only when the stack empties does it close the session and upload; the two
 * exit actions upload at once instead. Every instance method is synchronized on the single shared
 * instance.
 */
package com.telvovex.sdk.log;

import com.telvovex.sdk.core.ServiceLocator;

import java.util.Stack;

public class UserActionTracker {

    private static UserActionTracker instance = new UserActionTracker();
    StringBuilder log = new StringBuilder();
    LogUploader  reporter = null;
    private int entryCount = 0;
    private long startTime = 0;
    private Stack<String> actionStack = new Stack<String>(); //存储动作的
    private boolean sessionEnded = true;
    /**
     * Caps the entries per session: once entryCount reaches this, endAction no longer logs or
     * uploads and only resets the session.
     */
    private static int MAX_ENTRIES = 1000;

    public static synchronized UserActionTracker getInstance(){
        return instance;
    }

    private synchronized void reset() {
        actionStack.clear();
        log = new StringBuilder();
        sessionEnded = true;
    }

    public synchronized void startAction(String action) {
        try {
            if(reporter == null ) {
                reporter = LogUploader.getInstance(ServiceLocator.getContext()) ;
            }

            if (sessionEnded) {
                log = new StringBuilder();
                sessionEnded = false;
                entryCount = 0;
                actionStack.clear();
                startTime = System.currentTimeMillis();
                log.append(startTime).append(":").append("session_start").append(",");
            }
            // A nested start writes a marker numbered by the new depth, so starting a second
            // action while one is open logs session_start_sub2.
            if (!actionStack.isEmpty()) {
                logEntry("session_start_sub" + (actionStack.size() + 1));
            }
            actionStack.add(action);
            logEntry(action);
        } catch (Exception e) {}
    }

    public synchronized void endAction(String action) {
        try {
            if (sessionEnded) {
                return;
            }
            if (entryCount < MAX_ENTRIES) {
                if (log == null || log.length() == 0) {
                    return;
                }
                logEntry(action);
                // These two exit actions upload immediately without popping, then fall through to
                // reset, which ends the session at any depth.
                if(action.equals("exit_crash") || action.equals("exit_not_init")) {
                    //不pop
                    reporter.upload("99", "userAction=" + log.toString());
                } else {
                    actionStack.pop();
                    if (!actionStack.isEmpty()) {
                        logEntry("session_end_sub" + (actionStack.size() + 1));
                        return;
                    } else {
                        log.append(System.currentTimeMillis()).append(":").append("session_end");
                        reporter.upload("99", "userAction=" + log.toString());
                    }
                }
            }
            reset();
        } catch (Exception e) {}
    }

    /**
     * 追加log 算delta得到毫秒时间
     */
    public synchronized void logEntry(String entry) {
        try {
            if (entry == null || entry.equals("")) {
                return;
            }
            if (sessionEnded) {
                return;
            }
            long newTime = System.currentTimeMillis();
            // Entries are offsets in milliseconds from the session start written as the first
            // entry; an entry logged 250 ms later is written as 250:name,.
            long delta = newTime - startTime;
            log.append(delta).append(':').append(entry).append(",");
            entryCount++;
        } catch (Exception e) {}
    }
}
