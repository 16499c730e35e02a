package cn.velverio.component.log;

import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertTrue;

/**
 * The log file: lines are buffered, and flushLog puts them into the file.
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
}
