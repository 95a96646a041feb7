// Stand-in for the LCM platform SDK's entry of a user signed in on this device.
package com.sydelix.lcm.sdk.user;

public class IdBean {
    private final long mLid;
    private final int mStatus;

    /**
     * Status 1 marks the current user, 0 the others.
     */
    public IdBean(long lid, int status) {
        mLid = lid;
        mStatus = status;
    }

    public long getLid() {
        return mLid;
    }

    public int getStatus() {
        return mStatus;
    }
}
