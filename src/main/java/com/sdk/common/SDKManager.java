/*
 * Channel implementation of CommonSDKManager for the LCM SDK, kept as a lazily created singleton.
 * Init runs the base device-info step, then hands SDK start-up to MainActivity.GoInit. Login,
 * purchase and balance requests are also delegated to MainActivity, while methods such as
 * OnLoginSuccess, OnLogoutComplete and UpdateBalance turn results into Unity messages. mUser is
 * null before login and after OnLogoutComplete, and the account and store-type accessors depend on
 * it. Role info from the game's JSON is renamed and passed to LCMSDK.setExtra.
 */
package com.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;
import com.lormetra.bleach.lcm.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
   LCM侧渠道SDK对应的Manager。
 */

public class SDKManager extends CommonSDKManager {

    private static SDKManager _instance = null;

    private final int SERVER_ID = 0;        //服务器ID，暂时没有，置0
    /**
     * The pattern ".00" keeps two decimals and drops a zero integer part: 12.5 formats as "12.50"
     * and 0.5 as ".50".
     */
    private DecimalFormat _decimal = new DecimalFormat(".00");    //设置保留位数

    /**
     * The instance is created on the first call and reused afterwards; there is no locking around
     * the null check.
     */
    public static SDKManager getInstance() {
        if (_instance == null) {
            _instance = new SDKManager();
        }
        return _instance;
    }

    /**
     * Hides CommonSDKManager._activity. Both are set during Init, the base one by super.Init and
     * this one just after, and this class reads the MainActivity-typed field.
     */
    protected MainActivity _activity;
    private LCMApplication lcmApplication;
    private LCMSDK.EventHandler lcmEventHandler;
    public User mUser;  //登录成功后才有值
    protected List<IdBean> mIdBeanList = null;
    protected List<VCBundle> vcBundleList = null;           //VC套餐列表
    private  List<SocialInfo> mLinkInfo = null;      //帳號連結信息列表
    private String strTorken;


    public SDKManager() {
        // This label is what GetChannelLabel returns and what the login payload sends as channelid
        // and channeluid.
        this._platformType = "pf_dena";
    }

    public void FetchGameInfo() {
    }

    /*
       获取玩家帐号ID
    */
    public String GetAccountId() {
        // Requires mUser to be set. The "" + prefix turns the user id into a string.
        return "" + mUser.getUserId();
    }
    /*
   获取denaSDK返回的平台类型
 */
    public String GetPlatID() {
        // Empty while no user is logged in, which OnShowAcheives and OnUnlockAcheive treat as a
        // store other than Google.
        return (mUser==null)? "":mUser.getStoreAccount().getStoreType();
    }
    /*
      初始化，SDK初始操作放这
    */
    @Override
    public void Init() {
        // The base step runs first, so Unity gets OnDeviceInfo before the SDK is initialised.
        super.Init();

        _activity = (MainActivity) UnityPlayer.currentActivity;
        Log.d("TAG","go init ");
        // SDK start-up happens in MainActivity before the application object is read below.
        _activity.GoInit();

        // Assumes the application class is LCMApplication; sampleStartToLoggingInToGame reads this
        // field, so it needs Init first.
        lcmApplication = (LCMApplication) _activity.getApplication();

        Log.d("TAG","本软件的包名。。"+_activity.getPackageName());

    }

    @Override
    public void Login(String jsonData) {
        // An existing user re-sends the success payload without a new SDK login; otherwise
        // MainActivity.Login starts a login whose result arrives later.
        if (mUser != null) {
            OnLoginSuccess();
        } else {
            _activity.Login();
        }
    }

    @Override
    public void Logout() {
        // Only asks the SDK to log out; local user state is cleared in OnLogoutComplete.
        LCMSDK.logout();
    }

    @Override
    public void OnLoginSuccess() {
        // The payload needs mUser to be set: uid comes from the user id, token from
        // MainActivity.strTorken, and channellabel from the store type.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", "");
            jsonObject.put("uid", GetAccountId());
            jsonObject.put("channelid", this._platformType);
            jsonObject.put("productcode", "");
            jsonObject.put("token", _activity.strTorken);
            jsonObject.put("channeluid", this._platformType);
            jsonObject.put("customparams", "");
            jsonObject.put("channellabel", mUser.getStoreAccount().getStoreType());

            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoginSuccess", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void OnLogoutComplete() {
        // Unity is told first, then both user references are cleared, so the next Login goes
        // through MainActivity.Login.
        super.OnLogout();
        mUser = null;
        _activity.mUser = null;
    }

    public void OnOtherPlayerLoginGameError() {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnOtherPlayerLoginGame", "");
    }

    public void QuitGame() {
        // Requires a logged-in user. Store types "LCM_A_CN", "YYB" and empty send
        // OnNo3rdExiterProvide so the game shows its own exit flow; every other store uses
        // LCMSDK.quit.
        String storeType = mUser.getStoreAccount().getStoreType();
        Log.d("TTT", "QuitGame:" + storeType);
        if (storeType.equals("LCM_A_CN") || storeType.equals("YYB") || storeType.equals("")) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnNo3rdExiterProvide",
                    "");
        } else {
            LCMSDK.quit();
        }
    }

    @Override
    public void OnQuitGame() {
        Log.d("TTT", "OnQuitGame");
        // ReleaseResource resolves to this class's override, so the SDK menu bar is hidden before
        // Unity gets OnQuitGame.
        ReleaseResource();
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnQuitGame", "");          //自己的退出逻辑
    }

    public void OnShowAcheives() {
        String platid = GetPlatID();
        Log.i(TAG, "OnShowAcheives: begin  storetype =" + platid);
        // Only the store type "GOOGLE" opens achievements; any other or empty value only logs.
        if (platid.equals("GOOGLE")) {
            GoogleAchievements.onShowAchievementsRequested();
        }
    }

    public void OnUnlockAcheive(String acheiveId) {
        String platid = GetPlatID();
        Log.i(TAG, "OnUnlockAcheive: begin " + acheiveId + " storetype =" + platid);
        if (platid.equals("GOOGLE")) {
            Log.i(TAG, "OnUnlockAcheive: begin " + acheiveId);
            GoogleAchievements.testAcheive(acheiveId);
        }

    }
    @Override
    public void ReleaseResource() {
        LCMSDK.hideMenubar(_activity);
    }

    @Override
    public void OnUserChanged() {
        // Same fields as the login payload, but sent to OnUserChanged, so Unity gets the new
        // account after a switch; it requires mUser to already hold the new user.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", "");
            jsonObject.put("uid", GetAccountId());
            jsonObject.put("channelid", this._platformType);
            jsonObject.put("productcode", "");
            jsonObject.put("token", _activity.strTorken);
            jsonObject.put("channeluid", this._platformType);
            jsonObject.put("customparams", "");
            jsonObject.put("channellabel", mUser.getStoreAccount().getStoreType());

            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnUserChanged", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Pay(int itemCount, int price, String itemName, int currencyAmount, String currencyType, String orderId, String pArea) {
        // The order changes on the way through: currencyType is passed before currencyAmount.
        _activity.onPurchase(itemCount, price, itemName, currencyType, currencyAmount,orderId,pArea);
    }

    public void StartUnityLogo(String args) {
        Log.d("TAG", "StartUnityLogoing");
        // args reaches Unity unchanged.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLogoInit", args);
    }

    /**
     * Joins version name and code with a dot: versionName "1.2" and versionCode 15 give "1.2.15".
     * Returns an empty string when the package is not found, and needs _activity, so Init must
     * have run.
     */
    public String getAppVersionName() {
         Context context = _activity;
        // 获取packagemanager的实例
         PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String applicationVersion = "";
         PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            applicationVersion = packInfo.versionName+"." +packInfo.versionCode;
            Log.d("TAG","本软件的版本号。。"+applicationVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         return applicationVersion;
    }

    /**
     * 获取当前账户余额
     */
    public void ReqBalance() {
        _activity.ReqBalance();
    }

    /*
    方法名：UpdateBalance
    目的：通知Unity更新余额
    */
    public void UpdateBalance(String strBalance) {
        // UpdateBalance and UpdateNewBalance both call the Unity method "UpdateNewBalance"; only
        // this one catches exceptions from the send.
        Log.d("TTT", "UpdateBalance" + strBalance);
        try {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "UpdateNewBalance", strBalance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
  方法名：UpdateNewBalance
  目的：通知Unity更新余额
   */
    public void UpdateNewBalance(String strBalance) {
        Log.d("TAG", "UpdateNewBalance" + strBalance);
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "UpdateNewBalance", strBalance);
    }

    /**
     * 角色信息上报
     */
    @Override
    public void SendRoleInfo(String dataJson) {
        // Every field is read with getString and parsed, so a missing key throws JSONException and
        // is only logged. A non-numeric value throws NumberFormatException, which is not caught
        // here and reaches the caller.
        try {
            Log.i(TAG, "SendRoleInfo: begin ");
            JSONObject jsonObject = new JSONObject(dataJson);
            int type = Integer.valueOf(jsonObject.getString("type"));
            String roleId = jsonObject.getString("playerid");
            String roleName = jsonObject.getString("playername");
            long roleLevel = Long.valueOf(jsonObject.getString("playerlevel"));
            String zoneId = jsonObject.getString("serverid");
            String zoneName = jsonObject.getString("servername");
            String partyName = jsonObject.getString("gangname");
            // org.json's getString throws rather than returning null, so in practice this replaces
            // an empty party or zone name with a placeholder.
            if (partyName == null || partyName.equals("")) {
                partyName = "无";
            }
            if (zoneName == null || zoneName.equals("")) {
                zoneName = "无";
            }
            int vip = Integer.valueOf(jsonObject.getString("viplevel"));
            int balance = Integer.valueOf(jsonObject.getString("soulnum"));
            long roleCTime = Long.valueOf(jsonObject.getString("rolecreatetime"));

            JSONObject obj = new JSONObject();

            obj.put("roleId", roleId);
            obj.put("roleName", roleName);
            obj.put("roleLevel", roleLevel);
            obj.put("createRoleTime", roleCTime);
            obj.put("zoneId", zoneId);
            obj.put("zoneName", zoneName);
            obj.put("partyName", partyName);
            obj.put("vip", vip);
            obj.put("balance", balance);
            // Type 1 maps to StartPlay, 2 to CreateRole, 4 to LevelUp and 8 to ExitGame, the same
            // codes as RoleInfoType. Any other type, such as 3, leaves event empty, and nothing is
            // sent.
            String event = "";
            if (type == 1) {
                event = "StartPlay";
            } else if (type == 2) {
                event = "CreateRole";
            } else if (type == 4) {
                event = "LevelUp";
            } else if (type == 8) {
                event = "ExitGame";
            }
        /*
        事件类型包括：
StartPlay                      开始游戏
CreateRole                    创建角色
LevelUp                        角色升级
ExitGame                      退出游戏
         */
            if (event != "") {
                // The keys are renamed on the way to the SDK, e.g. playerid becomes roleId and
                // soulnum becomes balance.
                LCMSDK.setExtra(event, obj.toString());
                Log.i(TAG, "SendRoleInfo: " + event + " " + obj.toString());
            }
        } catch (JSONException e) {
            Log.i(TAG, "SendRoleInfo: error");
            e.printStackTrace();
        }
    }

    /*
      拉起DeNA谷歌account界面
     */
    public void ShowGoogleAccount() {
        LCMSDK.showAccount(_activity);
    }

    public void ShowGoogleCS() {
        LCMSDK.showCS(_activity);
    }

    public void UpdateIdBean() {
        Log.d(TAG, "Update IdBeanList because status in IdBean has changed");

        // Asynchronous: on success the list replaces mIdBeanList; on error a long toast shows the
        // message and the old list stays.
        LCMSDK.getAllUserIds(_activity, new LCMSDK.OnGetAllUserIdsComplete() {
            @Override
            public void onComplete(List<IdBean> idBeans, LCMError lcmError) {
                if (lcmError == null) {
                    mIdBeanList = idBeans;

                } else {
                    Toast.makeText(_activity, "getAllUserIds error, " + lcmError.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 获取VC套餐(getVCBundles)之后,调用recover
     */
    private void sampleFirstlLoggingInToGame() {

        // recover runs only after the bundle list loads, and it gets that freshly stored list. Its
        // results are only logged, and a bundle error shows a toast without calling recover.
        VCBundle.getAsList(_activity, new VCBundle.VCBundleCallback() {
            @Override
            public void onComplete(List<VCBundle> vcBundles, LCMError lcmError) {
                if (lcmError == null) {  //完成才呼叫 recover()
                    vcBundleList = vcBundles;
                    LCMSDK.recover(_activity, vcBundleList, new LCMSDK.OnRepayListener() {
                        @Override
                        public void onComplete(String transactionId, JSONObject info) {
                            Log.i(TAG, "storeRepay success");
                            Log.i(TAG, "transactionId:" + transactionId);
                            Log.i(TAG, "orderId:" + info.optString("orderId"));
                            Log.i(TAG, "developerPayload:" + info.optString("developerPayload"));
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.i(TAG, "repay--errorCode:" + errorCode + ",errorMsg:" + errorMsg);
                        }
                    });

                } else {
                    Toast.makeText(_activity, "getVCBundles error, " + lcmError.getErrorMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void sampleStartToLoggingInToGame() {

        // Reads lcmApplication, which Init assigns, so this needs Init to have run.
        boolean isFirstTime = lcmApplication.isFirstToLinkOrLoad();
        if (isFirstTime) {

        }
    }
}
