// Stand-in for the LCM platform SDK's update notice; the stand-in never sends one.
package com.sydelix.lcm.sdk.update;

public class LCMUpdater {
    public void showDefaultUI() {
    }
}
