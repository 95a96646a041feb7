/*
 * Bridges Android code and the Unity scene object named by UNITY_OBJECT. Subclasses override the
 * empty hooks (Login, Pay, Logout, statistics, role info) for one channel, and results go back to
 * Unity through UnityPlayer.UnitySendMessage with a callback method name and a string payload.
 * Init has to run first: it captures the current Unity activity in _activity, fills the public
 * device, network, carrier and location fields, and sends them to Unity as JSON. The static
 * getNetWorkType and isFastMobileNetwork sort the active connection into the NETWORKTYPE_* codes.
 */
package com.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/*
   渠道SDK对应的Manager，UnityObject都指向SDK_Object
 */

public class CommonSDKManager {

    /**
     * The int valueOf overload sits beside the enum's built-in valueOf(String). It returns null
     * for any code outside 0 to 3, so valueOf(7) gives null rather than None.
     */
    enum StatisticsEventType {
        None(0),
        PaySuccess(1),
        GameLoaded(2),
        LoginSuccess(3);

        private StatisticsEventType(int value){
            _value = value;
        }

        public static StatisticsEventType valueOf(int value){
            StatisticsEventType eventType = null;

            switch (value){
                case 0:
                    eventType = None;
                    break;
                case 1:
                    eventType = PaySuccess;
                    break;
                case 2:
                    eventType = GameLoaded;
                    break;
                case 3:
                    eventType = LoginSuccess;
                    break;
            }

            return eventType;
        }

        private int _value = 0;

        public int value(){
            return _value;
        }

        /**
         * ToString differs in case from Object.toString, so it does not override it: "" +
         * PaySuccess gives "PaySuccess", while PaySuccess.ToString() gives "1".
         */
        public String ToString(){
            return String.valueOf(_value);
        }
    }
    /**
     * Codes are powers of two (1, 2, 4, 8), the same numbers SDKManager.SendRoleInfo maps to event
     * names. valueOf returns null for any other int, including combinations such as 3.
     */
    enum RoleInfoType{
        None(0),
        Login(1),
        CreatePlayer(2),
        LevelUp(4),
        QuitGame(8);

        private RoleInfoType(int value){
            _value = value;
        }
        public static RoleInfoType valueOf(int value){
            RoleInfoType infoType = null;

            switch (value){
                case 0:
                    infoType = None;
                    break;
                case 1:
                    infoType = Login;
                    break;
                case 2:
                    infoType = CreatePlayer;
                    break;
                case 4:
                    infoType= LevelUp;
                    break;
                case 8:
                    infoType = QuitGame;
                    break;
            }

            return infoType;
        }

        private int _value = 0;
        public int value(){
            return _value;
        }

        public String ToString(){
            return String.valueOf(_value);
        }
    }
    protected final String TAG = "Bleach";
    protected final String UNITY_OBJECT = "SDK_Object";
    protected final int GAME_RATE = 10;     //游戏与实际货币的兑换比例
    /**
     * Channel label returned by GetChannelLabel; it stays empty here unless a subclass constructor
     * sets it, as SDKManager does.
     */
    protected String _platformType = "";
    public CommonSDKManager() {}
    /**
     * Null until Init runs, so anything reading it must come after Init. SDKManager declares its
     * own _activity field that hides this one.
     */
    protected Activity _activity;
    protected String _notifyUrl = "";
    /**
     * These public fields keep their empty defaults, and myLocation stays null, until Init has
     * filled them.
     */
    public String DeviceId = "";
    public String Network = "";
    public String TelecomOper = "";
    public String CountryCode = "";
    public Location myLocation = null;


    public static final int NETWORKTYPE_INVALID = 0;
    public static final int NETWORKTYPE_WAP = 1;
    public static final int NETWORKTYPE_2G = 2;
    public static final int NETWORKTYPE_3G = 3;
    public static final int NETWORKTYPE_WIFI = 4;

    /**
     * No active network, or one that is not connected, yields NETWORKTYPE_INVALID. The type name
     * "WIFI" gives WIFI. "MOBILE" gives WAP when a system default proxy host is set, otherwise 3G
     * or 2G. Any other type name, such as ethernet, also stays INVALID.
     */
    public static int getNetWorkType(Context context)
    {
        int mNetWorkType = NETWORKTYPE_INVALID;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo!=null && networkInfo.isConnected())
        {
            String type = networkInfo.getTypeName();
            if(type.equalsIgnoreCase("WIFI")){
                mNetWorkType = NETWORKTYPE_WIFI;
            }
            else if(type.equalsIgnoreCase("MOBILE")){
                    /*
                     * 获取当前设备所使用的代理ip
                     */
                String proxyHost = Proxy.getDefaultHost();
                // Example: a mobile link with no proxy host on LTE gives NETWORKTYPE_3G, because
                // every fast radio type counts as 3G and no separate 4G code exists.
                mNetWorkType = TextUtils.isEmpty(proxyHost)?
                        (isFastMobileNetwork(context) ? NETWORKTYPE_3G : NETWORKTYPE_2G )
                        : NETWORKTYPE_WAP ;
            }
        }
        return mNetWorkType;

    }

    /**
     * EVDO, HSPA-family, UMTS, eHRPD and LTE return true. 1xRTT, CDMA, EDGE, GPRS, unknown and
     * every unlisted type return false, so radio types not named here are classed as slow (2G).
     */
    private static boolean isFastMobileNetwork(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return false;
        }
    }

    public String GetChannelLabel()
    {
        return _platformType;
    }

    public void Init()
    {
        _activity = UnityPlayer.currentActivity;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)_activity.getSystemService(Context.TELEPHONY_SERVICE);
            // Only JSONException is caught below, so an exception thrown by these telephony calls
            // ends Init early and reaches the caller, and Unity then gets no OnDeviceInfo.
            DeviceId = telephonyManager.getDeviceId();
            int type = getNetWorkType(_activity);
            // Reset first so a repeated Init does not keep an old label. INVALID and WAP leave it
            // empty, since only 2G, 3G and WIFI get a label.
            Network = "";
            if(type== NETWORKTYPE_2G)
                Network = "2G";
            else if(type== NETWORKTYPE_3G)
                Network = "3G";
            else if(type== NETWORKTYPE_WIFI)
                Network = "WIFI";
            TelecomOper = telephonyManager.getSimOperatorName();
            CountryCode = telephonyManager.getNetworkCountryIso();
            // The base getLastBestLocation returns null, so both coordinates stay 0 unless a
            // subclass supplies a location.
            myLocation = getLastBestLocation(_activity);
            double longtitude = 0, latitude = 0;
            if(myLocation!=null)
            {
                longtitude = myLocation.getLongitude();
                latitude = myLocation.getLatitude();
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Network", Network);
            jsonObject.put("TelecomOper", TelecomOper);
            jsonObject.put("CountryCode", CountryCode);
            // Coordinates are sent as strings: with no location, "" + 0.0 gives "0.0".
            jsonObject.put("Longtitude", "" + longtitude);
            jsonObject.put("Latitude", "" + latitude);
            // DeviceId is collected above but is not part of this payload.
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnDeviceInfo", jsonObject.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Runs outside the try, so it also logs after a JSON failure, showing whatever fields were
        // set by then.
        Log.d("TTT", "NetWork" + Network +"," +TelecomOper + ", " +CountryCode + DeviceId);
    }

    /**
     * Subclass hook; null means no location, which Init turns into zero coordinates.
     */
    public Location getLastBestLocation(Context context) {
        return null;
    }

    public void Login(String jsonData) {

    }

    /**
     * 快速登录过，不再重复验证，直接通知成功
     */
    public void LoginRapidly(){
        // Goes through the possibly overridden OnLoginSuccess, so the subclass's success payload
        // reaches Unity without a new login. In the base class this does nothing.
        OnLoginSuccess();
    }

    public void OnLoginSuccess()
    {

    }

    public void OnLoginFailed()
    {
        // Failure, logout and quit notices all send an empty string payload.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginFailed", "");
    }

    public void Logout()
    {

    }

    public void OnLogout()
    {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLogout", "");
    }

    public void OnUserChanged()     //切换账号
    {

    }

    /**
     * SDKManager adds a separate seven-argument Pay overload instead of overriding this one, so
     * calls with this signature still land on the empty body.
     */
    public void Pay(int serverId, int itemId, String orderId, int amount, String info, String currencyType) {
    }

    public void OnPaySuccess()
    {
    }

    public void OnPayFailed()
    {
    }

    public void SendStatisticsEvent(int eventType)
    {
    }

    public void SendRoleInfo(String jsonData) {
    }

    public void OnApplicationPause(boolean pause)
    {

    }

    public void OnQuitGame()
    {
        Log.d("TTT", "OnQuitGame");
        // Resources are released before Unity is told about the quit.
        ReleaseResource();
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnQuitGame", "");          //自己的退出逻辑
    }

    public void ReleaseResource()
    {


    }

    public void ShowCenter() {

    }
}
