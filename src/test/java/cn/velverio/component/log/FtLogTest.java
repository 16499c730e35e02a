package cn.velverio.component.log;

import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The log file: lines are buffered, and flushLog puts them into the file; without one, logcat only.
 */
@RunWith(RobolectricTestRunner.class)
public class FtLogTest {
    @Test
    public void flushLogWritesBufferedLinesToTheFile() throws Exception {
        String line = "line " + System.nanoTime();
        FtLog.i("FtLogTest", line);
        FtLog.flushLog("FtLogTest");
        RollingFileAppender file = (RollingFileAppender) Logger.getRootLogger().getAllAppenders().nextElement();
        assertTrue(new String(Files.readAllBytes(Paths.get(file.getFile())), "UTF-8").contains("FtLogTest - " + line));
    }

    /** A log folder that can't be made: the lines still reach logcat, and logging goes on. */
    @Test
    public void logFolderThatCannotBeMadeLeavesLogcatOnly() throws Exception {
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log");
        if (log.isDirectory()) {
            for (File old : log.listFiles()) old.delete();
            log.delete();
        }
        // a file where the folder should be
        assertTrue(log.createNewFile());
        ReflectionHelpers.setStaticField(FtLog.class, "rollingFileAppender", null);
        FtLog.e("FtLogTest", "first");
        FtLog.e("FtLogTest", "second");
        assertEquals(2, ShadowLog.getLogsForTag("FtLogTest").size());
    }
}
