// Stand-in for the LCM platform SDK's social account info (the platform is not rebuilt here).
package com.sydelix.lcm.sdk.social;

public class SocialInfo {
    private final String mSocialType;

    public SocialInfo(String socialType) {
        mSocialType = socialType;
    }

    public String getSocialType() {
        return mSocialType;
    }
}
