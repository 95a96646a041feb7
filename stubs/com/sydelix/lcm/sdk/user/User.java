// Stand-in for the LCM platform SDK's user (the platform is a sign-in service, not rebuilt here).
package com.sydelix.lcm.sdk.user;

import android.app.Activity;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.social.SocialInfo;

import java.util.Collections;
import java.util.List;

/**
 * Builds a user from a numeric id and a store type. getLinkInfo always answers with one Facebook
 * entry. linkOrLoadAccount marks the id as linked through LCMSDK.setLinked, then passes this same
 * user as both the new and the old user, with account "type_id" and no error.
 */
public class User {
    public interface GetLinkInfoCallback {
        void onComplete(List<SocialInfo> linkInfoList, LCMError error);
    }

    public interface LinkOrLoadAccountCallback {
        void onComplete(String socialType, String socialAccount, User newUser, User oldUser,
                        String accessToken, LCMError error);
    }

    public static class StoreAccount {
        private final String mStoreType;

        StoreAccount(String storeType) {
            mStoreType = storeType;
        }

        public String getStoreType() {
            return mStoreType;
        }
    }

    private final long mLid;
    private final StoreAccount mStoreAccount;

    public User(long lid, String storeType) {
        mLid = lid;
        mStoreAccount = new StoreAccount(storeType);
    }

    public String getUserId() {
        return String.valueOf(mLid);
    }

    public StoreAccount getStoreAccount() {
        return mStoreAccount;
    }

    /**
     * Facebook is the one social account that can be linked.
     */
    public void getLinkInfo(Activity activity, GetLinkInfoCallback callback) {
        callback.onComplete(Collections.singletonList(new SocialInfo("facebook")), null);
    }

    public void linkOrLoadAccount(Activity activity, SocialInfo socialInfo, LinkOrLoadAccountCallback callback) {
        LCMSDK.setLinked(activity, mLid);
        callback.onComplete(socialInfo.getSocialType(), socialInfo.getSocialType() + "_" + mLid, this, this,
                LCMSDK.getAccessToken(), null);
    }

    @Override
    public String toString() {
        return "User{userId=" + mLid + ", storeType=" + mStoreAccount.getStoreType() + "}";
    }
}
