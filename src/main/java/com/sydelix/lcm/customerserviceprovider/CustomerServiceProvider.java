package com.sydelix.lcm.customerserviceprovider;

import android.app.Activity;
import android.content.Context;

/**
 * Customer service of the SDK. The chat screen tells the lifecycle listener, when there is one,
 * about its pause and resume.
 */
public class CustomerServiceProvider {

    private static CustomerServiceProvider mInstance;
    private LifeCycleListener mLifeCycleListener;

    public interface LifeCycleListener {
        void onPause(Activity activity);

        void onResume(Activity activity);
    }

    public static synchronized CustomerServiceProvider getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomerServiceProvider();
        }
        return mInstance;
    }

    public LifeCycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }
}
