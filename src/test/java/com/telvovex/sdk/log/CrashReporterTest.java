/*
 * Checks CrashReporter end to end against the in-process NoxServer. init installs it as the
 * uncaught exception handler. A crash is then written to CrashLogStore, the user action trail and
 * a crash event are logged to the server, and the exception is passed on to the handler that was
 * the default before init. uploadCrashLog sends the saved report once and deletes the file, sends
 * nothing before init or when no file exists, and keeps the file when the server is offline. setUp
 * resets the server and starts ServiceLocator with the application context before each test.
 */
package com.telvovex.sdk.log;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.nox.client.server.NoxServer;
import com.telvovex.sdk.core.ServiceLocator;
import com.telvovex.sdk.log.crash.CrashLogStore;
import com.telvovex.sdk.log.crash.CrashReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    private Context context;

    @Before
    public void setUp() {
        NoxServer.reset();
        context = RuntimeEnvironment.getApplication();
        ServiceLocator.init(context);
    }

    @Test
    public void crashIsSavedLoggedAndPassedOnThenUploadedOnce() throws Exception {
        // Before init nothing is sent, even with a saved log. Another test may have run init
        // in this process already, so that is undone first.
        for (String name : new String[]{"appContext", "initialized"}) {
            Field field = CrashReporter.class.getDeclaredField(name);
            field.setAccessible(true);
            // initialized is set to false and appContext to null, so the not-yet-initialized
            // precondition holds whatever test ran earlier.
            field.set(null, name.equals("initialized") ? (Object) false : null);
        }
        CrashLogStore.getInstance(context).saveCrashLog("old crash");
        CrashReporter.uploadCrashLog();
        assertTrue(NoxServer.getInstance().getLogs().isEmpty());
        // Deleted so that the later read sees only the crash produced below.
        CrashLogStore.getInstance(context).deleteCrashLog();

        final AtomicReference<Throwable> passedOn = new AtomicReference<Throwable>();
        // Installed before init, so this handler is the one the reporter passes the exception on
        // to; passedOn receiving it proves that hand-off.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.set(e);
            }
        });
        CrashReporter.init(context);
        // This action shows up in the trail logged at the crash, followed by exit_crash.
        UserActionTracker.getInstance().startAction("login");

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        thread.start();
        // join makes sure the crash handler has finished writing and logging before anything is
        // asserted.
        thread.join();

        assertTrue(passedOn.get() instanceof IllegalStateException);
        String saved = CrashLogStore.getInstance(context).readCrashLog();
        assertTrue(saved.startsWith("&start---$$$logTime:"));
        assertTrue(saved.contains("exception:java.lang.IllegalStateException: boom"));
        String actionLog = NoxServer.getInstance().getLogs().get(0);
        // The action trail goes out under code 99 as "userAction=", with each step ending in a
        // comma.
        assertTrue(actionLog.startsWith("99:userAction="));
        assertTrue(actionLog.contains(":login,") && actionLog.endsWith(":exit_crash,"));
        assertEquals("crash:crash", NoxServer.getInstance().getEvents().get(0));

        // The saved report goes out as code 24 and as a point log, then the file is deleted.
        NoxServer.getInstance().getLogs().clear();
        CrashReporter.uploadCrashLog();
        // The upload sends the saved text unchanged, as code 24 with the "crashInfo=" prefix and
        // as a CRASH point log with the same content.
        assertEquals("24:crashInfo=" + saved, NoxServer.getInstance().getLogs().get(0));
        assertEquals("CRASH", NoxServer.getInstance().getPointLogs().get(0).getAction());
        assertEquals("crashInfo=" + saved, NoxServer.getInstance().getPointLogs().get(0).getContent());
        assertNull(CrashLogStore.getInstance(context).getCrashFile());

        // With no log nothing more is sent.
        CrashReporter.uploadCrashLog();
        assertEquals(1, NoxServer.getInstance().getLogs().size());
    }

    @Test
    public void failedUploadKeepsTheLog() {
        CrashReporter.init(context);
        CrashLogStore store = CrashLogStore.getInstance(context);
        // Saves append with no separator, so two saves read back as "firstsecond".
        store.saveCrashLog("first");
        store.saveCrashLog("second");
        NoxServer.getInstance().setOnline(false);

        // The offline upload fails and the stored text is kept as it was.
        CrashReporter.uploadCrashLog();

        assertEquals("firstsecond", store.readCrashLog());
        NoxServer.getInstance().setOnline(true);
        CrashReporter.uploadCrashLog();
        assertNull(store.getCrashFile());
        // Only the successful retry logs anything, so there is exactly one log and the file is
        // gone.
        assertEquals(1, NoxServer.getInstance().getLogs().size());
    }
}
