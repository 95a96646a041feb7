// Stand-in for the LCM platform SDK's wallet (billing is not rebuilt here). The balance is 0
// unless a test's own call gives one; a purchase that the store pays adds to it.
package com.sydelix.lcm.sdk.bank;

import android.app.Activity;

import com.sydelix.lcm.sdk.LCMError;

public class Wallet {
    public interface WalletCallback {
        void onComplete(Wallet wallet, LCMError error);
    }

    private static int sPaidBalance;
    private static int sFreeBalance;

    public static void getCurrentBalance(Activity activity, WalletCallback callback) {
        callback.onComplete(new Wallet(), null);
    }

    /**
     * For a test's own call only.
     */
    public static void setBalance(int paidBalance, int freeBalance) {
        sPaidBalance = paidBalance;
        sFreeBalance = freeBalance;
    }

    static void addPaidBalance(int value) {
        sPaidBalance += value;
    }

    public int getPaidBalance() {
        return sPaidBalance;
    }

    public int getFreeBalance() {
        return sFreeBalance;
    }

    public String getCurrency() {
        return "TWD";
    }

    @Override
    public String toString() {
        return "Wallet{paid=" + sPaidBalance + ", free=" + sFreeBalance + ", currency=" + getCurrency() + "}";
    }
}
