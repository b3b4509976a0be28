/*
 * Tests the FileUtils log-archive helpers under Robolectric in one test. The test writes only
 * inside a JUnit temporary folder, which starts empty for each run.
 */
package com.velbedex.jinri.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.zip.ZipFile;

/** The log archive steps: append lines to a log file, zip the files, delete the log tree. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logLinesAreAppendedZippedAndDeleted() throws Exception {
        // Neither log nor pool exists yet, so the first append returning true means appendToFile
        // creates missing parent folders.
        String dir = tmp.getRoot() + "/log/pool/";
        assertTrue(FileUtils.appendToFile(dir + "a.txt", "one", true));
        assertTrue(FileUtils.appendToFile(dir + "a.txt", "two", true));
        // Two appends must give one\ntwo\n: each line goes after the earlier text and ends with a
        // newline.
        assertEquals("one\ntwo\n", new String(FileUtils.readFileBytes(new File(dir + "a.txt"))));
        assertTrue(FileUtils.writeTextFile(dir + "device.txt", "info", false));
        assertTrue(FileUtils.isValidFile(dir + "device.txt"));

        File zip = new File(tmp.getRoot(), "out/log.zip");
        FileUtils.compressFiles(new File[]{new File(dir + "a.txt"), new File(dir + "device.txt")}, zip, false);
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(2, z.size());
            // 8 is the byte length of one\ntwo\n (three letters and a newline, twice), so the
            // entry holds the appended file unchanged.
            assertEquals(8, z.getEntry("a.txt").getSize());
        }

        // Deleting log must also remove the nested pool folder and its files, as the next two
        // checks require.
        FileUtils.deleteDir(tmp.getRoot() + "/log");
        assertFalse(new File(tmp.getRoot(), "log").exists());
        assertFalse(FileUtils.fileExists(dir + "a.txt"));
    }
}
