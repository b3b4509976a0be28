/*
 * Runs a crash through CrashHandler and checks that its report lands in the logs that UploadLogger
 * zips. The handler's next handler is swapped for a recorder, so the crash is captured instead of
 * ending the test, and it is put back afterwards. uploadLogs reports through a StartupListener,
 * and the test then opens the zip and looks for the crash line in its .txt entries.
 */
package com.velbedex.jinri.system;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.startup.StartupListener;
import com.velbedex.jinri.utils.io.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** An uncaught exception's report is written through UploadLogger to the day's log file, and the log report zips it. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogTest {

    @Test
    public void logsAreWrittenAndZippedForTheReport() throws Exception {
        // The crash handler writes its report, then hands the crash on (here to a recorder instead of the exit).
        Field next = CrashHandler.class.getDeclaredField("defaultHandler");
        next.setAccessible(true);
        // The original next handler is kept so the finally block can put it back for later tests.
        Object exit = next.get(CrashHandler.getInstance());
        Throwable[] passed = {null};
        next.set(CrashHandler.getInstance(), (Thread.UncaughtExceptionHandler) (t, e) -> passed[0] = e);
        IllegalStateException crash = new IllegalStateException("boom-66");
        try {
            // The test relies on the handler writing its log line before it calls the next
            // handler.
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        } finally {
            next.set(CrashHandler.getInstance(), exit);
        }
        // The very same Throwable must be handed on, not a copy or wrapper.
        assertSame(crash, passed[0]);

        // -1 means no answer yet; 1 is success, and an error is stored as 100 plus its code, so
        // code 3 gives 103 and the failure message shows it.
        final int[] result = {-1};
        UploadLogger.uploadLogs(new StartupListener() {
            @Override
            public void onEvent(int type, Object r) {
                result[0] = 1;
            }

            @Override
            public void onError(int code, Object r) {
                result[0] = 100 + code;
            }
        });
        Screens.until("zipped", () -> result[0] != -1);
        // The message includes the stored value, so an error code is visible when this fails.
        assertTrue("zip made, got " + result[0], result[0] == 1);

        boolean found = false;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(StoragePaths.COMPRESS_LOG_FILE)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Only .txt entries are read; read consumes just the current entry's bytes.
                if (e.getName().endsWith(".txt") && read(zip).contains("java.lang.IllegalStateException: boom-66")) found = true;
            }
        }
        assertTrue("the log line is in the zip", found);
    }

    private static String read(InputStream in) {
        // The \A delimiter makes the whole entry one token; an empty entry has no token, which
        // gives the empty string. The Scanner is not closed, since closing it would close the zip
        // stream mid-loop.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
