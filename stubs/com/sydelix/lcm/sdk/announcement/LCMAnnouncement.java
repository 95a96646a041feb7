// Stand-in for the LCM platform SDK's announcement: a waiting one is shown in a plain dialog.
package com.sydelix.lcm.sdk.announcement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sydelix.lcm.sdk.LCMError;

public class LCMAnnouncement {
    public interface AnnouncementCallback {
        void onDismiss();
    }

    private static String sWaiting;

    private final Activity mActivity;
    private final String mMessage;
    private final LCMError mLcmError;

    public LCMAnnouncement(Activity activity, String message, LCMError lcmError) {
        mActivity = activity;
        mMessage = message;
        mLcmError = lcmError;
    }

    /**
     * The platform's part: an announcement that waits for the next check.
     */
    public static void post(String message) {
        sWaiting = message;
    }

    public static String takeWaiting() {
        String message = sWaiting;
        sWaiting = null;
        return message;
    }

    /**
     * The stand-in checks announcements only after login.
     */
    public boolean isBeforeLoginAnnouncement() {
        return false;
    }

    public LCMError getLCMError() {
        return mLcmError;
    }

    public void showDefaultUI(final AnnouncementCallback callback) {
        new AlertDialog.Builder(mActivity)
                .setMessage(mMessage)
                .setPositiveButton("OK", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onDismiss();
                    }
                })
                .show();
    }

    @Override
    public String toString() {
        return "LCMAnnouncement{message=" + mMessage + ", error=" + mLcmError + "}";
    }
}
