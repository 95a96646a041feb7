package com.sydelix.lcm.customerserviceprovider.views;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base fragment of the customer-service screens: keeps the activity it is attached to.
 */
public class LcmCustomeFragment extends Fragment {

    protected Activity mCurrentActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}
