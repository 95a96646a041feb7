// Stand-in for the LCM platform SDK's activation notice; the stand-in never sends one.
package com.sydelix.lcm.sdk.activation;

public class LCMActivation {
    public void showDefaultUI() {
    }
}
