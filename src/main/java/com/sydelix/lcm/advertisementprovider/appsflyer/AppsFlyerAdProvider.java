/*
 * Forwards initialization and in-app events to the AppsFlyer SDK. The public init stores the
 * activity, reads advParams.devKey and starts a chain: an IMEI lookup when READ_PHONE_STATE is
 * granted, then an Android ID lookup, then startTracking with the dev key. Each lookup continues
 * to the next step on success and on error alike. trackEvent maps three event names onto AppsFlyer
 * login, purchase and registration events built from fields of the event JSON. mActivity is set
 * only by the public init, and the later private steps read it.
 */
package com.sydelix.lcm.advertisementprovider.appsflyer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.sydelix.lcm.permission.PermissionUtils;
import com.sydelix.lcm.permission.async.Callback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wrap AppsFlyer API.
 */
public class AppsFlyerAdProvider {

    private static final String TAG = AppsFlyerAdProvider.class.getSimpleName();

    /**
     * Set by the public init; the constructor's activity is used only to initialise logging and is
     * not kept.
     */
    private Activity mActivity;
    private boolean mSandbox;
    /**
     * Overwritten on each appsflyerInit from the manifest value.
     */
    private boolean debugLog;

    /**
     * Initialises the shared static AppsFlyerAPLog flags from this activity's preferences or
     * manifest.
     */
    public AppsFlyerAdProvider(Activity activity, boolean isSandbox) {
        AppsFlyerAPLog.init(activity);
        mSandbox = isSandbox;
        AppsFlyerAPLog.i(TAG, "Instantiate " + TAG + ".");
    }

    private void appsflyerInit(Context context, final String devKey) {
        // The meta-data value is turned into text and parsed by Boolean.valueOf, so only a
        // case-insensitive "true" turns on SDK debug logging.
        debugLog = Boolean.valueOf(AFProviderUtil.readMetaDataFromApplication(mActivity, "debugLog").toString());
        AppsFlyerAPLog.d(TAG, "appsflyerInit(). devKey: " + devKey + ", debugLog: " + debugLog);
        AppsFlyerLib.getInstance().setDebugLog(debugLog);
        // Without the permission the IMEI step is skipped and the chain goes straight to the
        // Android ID lookup.
        if(PermissionUtils.checkPermission(mActivity, Manifest.permission.READ_PHONE_STATE)){
            // Both callbacks go on to asyncGetAndroidId, so a failed IMEI lookup does not stop
            // tracking from being started.
            PermissionUtils.getIMEI(mActivity).start(
                    new Callback<String>() {
                        @Override
                        public void onResult(String imei) {
                            AppsFlyerAPLog.d(TAG, "appsflyer getImei: " + imei);
                            AppsFlyerLib.getInstance().setImeiData(imei);
                            asyncGetAndroidId(devKey);
                        }

                        @Override
                        public void onError(Exception e) {
                            AppsFlyerAPLog.e(TAG, "appsflyer Error get imei!");
                            asyncGetAndroidId(devKey);
                        }
                    });
        }else{
            AppsFlyerAPLog.i(TAG, "appsflyer not has permission READ_PHONE_STATE");
            asyncGetAndroidId(devKey);
        }

    }

    /**
     * Last lookup before tracking starts; the Android ID is handed to the SDK only on success, and
     * both outcomes end in init(devKey).
     */
    private void asyncGetAndroidId(final String devKey){
        PermissionUtils.getAndroidId(mActivity).start(
                new Callback<String>() {
                    @Override
                    public void onResult(String androidId) {
                        AppsFlyerAPLog.d(TAG, "appsflyer getAndroidId: " + androidId);
                        AppsFlyerLib.getInstance().setAndroidIdData(androidId);
                        // Qualified to reach the enclosing provider's private one-argument init,
                        // not the public init(Activity, JSONObject).
                        AppsFlyerAdProvider.this.init(devKey);
                    }

                    @Override
                    public void onError(Exception e) {
                        AppsFlyerAPLog.e(TAG, "appsflyer Error get androidId!");
                        AppsFlyerAdProvider.this.init(devKey);
                    }
                });
    }

    private void init(String devKey){
        // Uses the Application of mActivity, which the public init stored before the chain began.
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication(), devKey);
        // The SDK-wide currency is fixed to USD; purchase events still send their own CURRENCY
        // value.
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
        AppsFlyerAPLog.i(TAG, "AppsFlyer initiated and installation event tracking enabled");
    }

    /**
     * trackLogin AppsFlyer event
     */
    private void trackingLogin(Activity activity, JSONObject eventData) {
        // optString yields "" when "userid" is absent, so the login event is still sent with an
        // empty customer user id.
        String userId = eventData.optString("userid");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.LOGIN, eventValue);
    }

    /**
     * trackPurchase AppsFlyer event
     */
    private void trackingPurchase(Activity activity, JSONObject eventData) {
        // Missing string fields become "" and a missing quantity becomes 0 through optInt.
        // Example: {"revenue":"0.99","quantity":2} sends REVENUE "0.99", QUANTITY 2 and empty
        // strings for the other six values.
        String revenue = eventData.optString("revenue");
        String sku = eventData.optString("sku");
        String transactionID = eventData.optString("orderId");
        int quantity = eventData.optInt("quantity");
        String currency = eventData.optString("currency");
        String param1_storeType = eventData.optString("storeType");
        String param2_productID = eventData.optString("productId");
        String param3_affcode = eventData.optString("affcode");

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, sku);
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, transactionID);
        eventValue.put(AFInAppEventParameterName.QUANTITY, quantity);
        eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
        // add param about payment
        eventValue.put(AFInAppEventParameterName.PARAM_1, param1_storeType);
        eventValue.put(AFInAppEventParameterName.PARAM_2, param2_productID);
        eventValue.put(AFInAppEventParameterName.PARAM_3, param3_affcode);

        // The info log below runs only when info logging was enabled by AppsFlyerAPLog.init.
        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.PURCHASE, eventValue);

        AppsFlyerAPLog.i(TAG, "AppsFlyer purchasing event tracking enabled." +
                "\nREVENUE: " + revenue +
                "\nCONTENT_TYPE: " + sku +
                "\nCONTENT_ID: " + transactionID +
                "\nQUANTITY: " + quantity +
                "\nCURRENCY: " + currency +
                "\nPARAM_1(storeType): " + param1_storeType +
                "\nPARAM_2(productId): " + param2_productID +
                "\nPARAM_3(affcode): " + param3_affcode);
    }

    /**
     * trackRegister AppsFlyer event
     */
    private void trackingRegister(Activity activity, JSONObject eventData) {
        // Same shape as the login event but reported as COMPLETE_REGISTRATION.
        String userId = eventData.optString("userid");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
        AppsFlyerLib.getInstance().trackEvent(activity, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
    }

    /**
     * Expects json to hold an "advParams" object; a missing "devKey" inside it is passed on as "".
     */
    public void init(Activity activity, JSONObject json) {
        AppsFlyerAPLog.i(TAG, "init(). json=" + json);
        mActivity = activity;
        if (mActivity == null || json == null) {
            throw new IllegalArgumentException("activity & json can not be null");
        }
        JSONObject advParams = json.optJSONObject("advParams");
        String devKey = advParams.optString("devKey");
        appsflyerInit(mActivity, devKey);
        AppsFlyerAPLog.i(TAG, "AppsFlyerAdProvider initiate done.");
    }

    /**
     * onPause and onResume only log; no AppsFlyer call is made here.
     */
    public void onPause(Activity activity) {
        AppsFlyerAPLog.i(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        AppsFlyerAPLog.i(TAG, "onResume");
    }

    /**
     * Event names are matched exactly and case-sensitively; any other name is only logged.
     */
    public void trackEvent(Activity activity, String event, JSONObject eventData) {
        AppsFlyerAPLog.i(TAG, "trackEvent event=" + event + "  json=" + eventData);
        if ("trackPurchase".equals(event)) {
            trackingPurchase(activity, eventData);
        } else if ("trackLogin".equals(event)) {
            trackingLogin(activity, eventData);
        } else if ("trackRegister".equals(event)) {
            trackingRegister(activity, eventData);
        }
    }
}
