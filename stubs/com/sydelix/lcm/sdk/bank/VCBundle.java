// Stand-in for the LCM platform SDK's virtual-currency bundles (billing is not rebuilt here). The
// store answers unpaid, as on a device without a store account, unless a test's own call makes it
// pay.
package com.sydelix.lcm.sdk.bank;

import android.app.Activity;

import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.tracking.lib.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VCBundle {
    public interface VCBundleCallback {
        void onComplete(List<VCBundle> bundleList, LCMError lcmError);
    }

    public interface PurchaseCallback {
        void onComplete(Wallet wallet, JSONObject purchaseResult, String developerPayload, LCMError error);
    }

    private static final List<VCBundle> BUNDLES = Arrays.asList(
            new VCBundle("bleach.soul.60", "30", 60, "60 Soul"),
            new VCBundle("bleach.soul.300", "150", 300, "300 Soul"),
            new VCBundle("bleach.soul.980", "490", 980, "980 Soul"));

    private static boolean sStorePays;
    private static int sOrderCount;

    private final String mSku;
    private final String mPrice;
    private final int mValue;
    private final String mItemName;

    private VCBundle(String sku, String price, int value, String itemName) {
        mSku = sku;
        mPrice = price;
        mValue = value;
        mItemName = itemName;
    }

    public static void getAsList(Activity activity, VCBundleCallback callback) {
        callback.onComplete(new ArrayList<>(BUNDLES), null);
    }

    /**
     * For a test's own call only.
     */
    public static void setStorePays(boolean storePays) {
        sStorePays = storePays;
    }

    public void purchase(Activity activity, String developerPayload, PurchaseCallback callback) {
        if (!sStorePays) {
            callback.onComplete(null, null, developerPayload,
                    new LCMError(LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT, "no store account on this device"));
            return;
        }
        Wallet.addPaidBalance(mValue);
        JSONObject result = new JSONObject();
        try {
            result.put("orderId", "ORDER." + (++sOrderCount));
            result.put("payType", SystemUtils.getStoreType(activity));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onComplete(new Wallet(), result, developerPayload, null);
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public int getValue() {
        return mValue;
    }

    public String getItemName() {
        return mItemName;
    }
}
