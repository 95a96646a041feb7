/*
 * Background thread that holds a partial wake lock while it clears the log cache, lists processes,
 * kills running logcat processes, starts a new collector, waits one second and then hands off to
 * HandleLog. Any exception is printed and also recorded through the log helper.
 */
package org.zenriro.logcat.thread;

import android.util.Log;

import java.util.List;

import org.zenriro.logcat.process.ProcessInfo;
import org.zenriro.logcat.utils.LogHelper;
import org.zenriro.logcat.utils.ProcessHelper;

/**
 * 开启收集日志数据的线程
 */
public class LogCollectorThread extends Thread
{
    public LogCollectorThread() {
        super("LogCollectorThread");
        Log.d("LogService", "LogCollectorThread is create");
    }

    @Override
    public void run() {

        try {
            LogHelper.Instance().PartialWakeLock.acquire();

            LogHelper.Instance().ClearLogCache();

            List<String> lstProcess = ProcessHelper.Instance().GetAllProcess();

            // Turns the raw process listing into ProcessInfo entries, which the kill step below
            // reads.
            List<ProcessInfo> lstProcessInfo = ProcessHelper.Instance().GetProcessInfoList(lstProcess);

            // kill running logcat processes
            ProcessHelper.Instance().KillLogcatProc(lstProcessInfo);

            // create process for collecting logcat output
            LogHelper.Instance().CreateLogCollector();

            // sleep 1s
            Thread.sleep(1000);

            // handle log message
            LogHelper.Instance().HandleLog();
        } catch (Exception e) {

            e.printStackTrace();
            // Writes the full stack trace to the helper's service log so that failures persist
            // beyond the console.
            LogHelper.Instance().RecordLogServiceLog(Log.getStackTraceString(e));
        } finally {
            // released on failure too, and only when the acquire above took it
            if (LogHelper.Instance().PartialWakeLock.isHeld()) {
                LogHelper.Instance().PartialWakeLock.release();
            }
        }
    }
}
