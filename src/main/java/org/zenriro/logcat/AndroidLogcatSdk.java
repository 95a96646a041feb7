/*
 * Lazily created singleton that starts and stops the log collection service through a host
 * activity. Init must supply the activity before EnableLogcat(true), because starting the service
 * posts work to that activity's UI thread. The intent built at start is kept so that stopping can
 * name the same service, and stopping does nothing while no intent is held.
 */
package org.zenriro.logcat;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.zenriro.logcat.service.LogService;
import org.zenriro.logcat.utils.LogHelper;

public class AndroidLogcatSdk
{
    private static AndroidLogcatSdk _instance = null;

    /**
     * The instance is created on the first call, with no locking.
     */
    public static AndroidLogcatSdk getInstance() {
        if (_instance == null) {
            _instance = new AndroidLogcatSdk();
        }

        return _instance;
    }

    public void Destroy() {
        StopService();
    }

    public Activity MainActivity;

    private boolean _isEnabled;
    /**
     * Assigned on the UI thread when the service is started, and set back to null once it is
     * stopped.
     */
    private Intent _service;

    public void EnableLogcat(boolean enable) {
        _isEnabled = enable;
        if (_isEnabled) {
            StartService();
        }
        else {
            StopService();
        }
    }

    public String GetLogFileName() {
        // Logs the full path of the log file but returns only the file name.
        Log.d("LogService", LogHelper.Instance().GetLogPath() + LogHelper.Instance().CurrentInstallLogName);
        return LogHelper.Instance().CurrentInstallLogName;
    }

    public void Init(Activity activity) {
        if (activity != null) {
            MainActivity = activity;
            // Init also resets the enabled flag to false, while a null activity leaves every field
            // as it was.
            _isEnabled = false;
        }
    }

    public boolean IsEnabled() {
        return _isEnabled;
    }

    /**
     * 启动logcat日志收集服务
     */
    void StartService() {
        MainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _service = new Intent(MainActivity, LogService.class);
                MainActivity.startService(_service);
            }
        });
    }

    /**
     * 停止logcat日志收集服务
     */
    void StopService() {
        if (MainActivity != null && _service != null) {
            MainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.stopService(_service);
                    _service = null;
                }
            });
        }
    }
}
