/*
 * Connects a Unity player activity to the LCM SDK: it passes lifecycle events to the SDK, builds
 * the SDK event handler, and runs init, login, balance and purchase flows when Unity calls its
 * public methods. The handler must be built (done in onCreate) before GoInit passes it to
 * LCMSDK.init. After init, onLoginComplete stores the user, fetches social link info and checks
 * announcements. onAnnouncement then leads to sampleStartToLoggingInToGame, which loads the
 * VCBundle list that onPurchase searches. mUser, vcBundleList, mLinkInfo and
 * sampleOnSessionErrorDialog are shared between these asynchronous callbacks, so purchases do
 * nothing until login has filled them.
 */
package com.lormetra.bleach.lcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.http.VolleyManager;
import com.sydelix.lcm.net.http.LCMJsonObjectRequest;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMInitializer;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.bank.Wallet;
import com.sydelix.lcm.sdk.social.SocialInfo;
import com.sydelix.lcm.sdk.tools.LCMTools;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;
import com.sdk.common.SDKManager;
import com.sydelix.lcm.common.LCMResource;
import com.sydelix.lcm.common.Utils;
import com.sydelix.lcm.tracking.lib.utils.Base64;
import com.sydelix.lcm.tracking.lib.utils.Base64DecoderException;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class MainActivity extends UnityPlayerActivity {
	
	protected static final String TAG = "MainActivity";
	
	/**
	 * Same object as this; set first in onCreate so the anonymous callbacks below can reach the
	 * activity without qualifying this.
	 */
	protected Activity _activity;

	/**
	 * These views are looked up by resource name and can be null if the current layout lacks those
	 * ids, which is why onSessionError checks them before use.
	 */
	private TextView onSessionErrorTextView;
	private TextView onSessionUpdateTextView;
	private TextView onRemoteMessageTextView;
	
	/**
	 * Holds the latest retry or confirmation dialog, whether for init errors, session errors or
	 * purchase confirmation; dissmissOnSessionErrorDialog closes it before an error handler builds
	 * a new one.
	 */
	private Dialog sampleOnSessionErrorDialog;
	protected Object sampleGameInfoView;
	
	/**
	 * Filled by VCBundle.getAsList after login; onPurchase finds items here by SKU, so purchases
	 * are dropped while it is null or empty.
	 */
	protected List<VCBundle> vcBundleList;
    /**
     * Set asynchronously by getLinkInfo in onLoginComplete; the first-launch page reads it to
     * decide whether to show the facebook button, so it may still be null if that callback has not
     * yet arrived.
     */
    private List<SocialInfo> mLinkInfo = null;
    protected boolean isFirstToLinkOrLoad;
	
	private LCMApplication lcmApplication;
	private LCMSDK.EventHandler lcmEventHandler;
	private int screenWidth;
	private int screenHeight;
	
	/**
	 * Kept in fields so the UI-thread Runnables in onSessionError can read the text after the
	 * handler method has returned.
	 */
	private String lastOnSessionError;
	private String lastOnSessionUpdate;
	private String lastOnRemoteMessage;

	private String free;
	private String paid;

	/**
	 * Replaced on login, on session update and when debug tools switch users; the purchase paths
	 * read the user id and store type from it, so they need a completed login.
	 */
	public User mUser;
	/**
	 * Only set when the login token splits into exactly three segments and the first two decode;
	 * otherwise the previous value stays.
	 */
	public String strTorken;
	
	/**
	 * Cleared on logout; nothing else in this class writes it.
	 */
	protected List<IdBean> mIdBeanList = null;

	/**
	 * Named R, so in this class it shadows the generated resource class and resolves ids, strings,
	 * styles and layouts by name at runtime; it must be set before initView runs.
	 */
	private LCMResource R;

	/**
	 * Static singleton reference assigned at the end of onCreate; ReqBalance and
	 * sampleFirstlLoggingInToGame call through it.
	 */
	private static SDKManager _sdkManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate so the field is already non-null for anything the parent
		// triggers during its setup.
		_activity = this;
		super.onCreate(savedInstanceState);

		//-- 程序启动 开启bugly逻辑
		CrashReport.initCrashReport( getApplicationContext (), "YOUR_BUGLY_APP_ID", false);
		// Must precede initView and the handler built next, because both resolve resources through
		// R.
		R = LCMResource.getInstance(this);

		//-- 建立回调
		initLCMSDKCallBack();

		// Raw display size in pixels; only the width is used, to size the first-launch dialog.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		// The cast requires the app's Application class to be LCMApplication, or it throws
		// ClassCastException.
		lcmApplication = (LCMApplication)getApplication();

		//-- 初始化控件
		initView();

		_sdkManager = SDKManager.getInstance();
	}
	

	
	/**
	 * An empty body swallows the back key, so the activity is not finished by it.
	 */
	@Override
	public void onBackPressed() {
	}
	
	
	private void initView() {
		onSessionErrorTextView = (TextView) findViewById(R.getId("onSessionError"));
		onSessionUpdateTextView = (TextView) findViewById(R.getId("onSessionUpdate"));
		onRemoteMessageTextView = (TextView) findViewById(R.getId("onRemoteMessage"));
	}
	
	
	/**
	 * Handles both a dialog never created (null) and one already dismissed.
	 */
	private void dissmissOnSessionErrorDialog() {
		if (sampleOnSessionErrorDialog != null && sampleOnSessionErrorDialog.isShowing()) {
			sampleOnSessionErrorDialog.dismiss();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to the SDK so that flows it started receive their
		// results.
		LCMSDK.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// SDK teardown runs after the parent's, then System.exit ends the process, so static state
		// such as _sdkManager does not carry into the next launch.
		LCMSDK.onDestroy(this);
		System.exit(0);
	}
	
	@Override
	protected void onResume() {
		// Like the other lifecycle overrides, this calls super first and then forwards the same
		// event to LCMSDK.
		super.onResume();
		LCMSDK.resume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LCMSDK.pause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LCMSDK.onStop(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LCMSDK.onNewIntent(this, intent);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		LCMSDK.onRestart(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied each time focus returns, because losing focus to a dialog or the system bars
		// can leave the bars showing.
		if (hasFocus) {
			//-- 全屏沉浸模式
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	private void addPermissionDialog() {
		Log.i(TAG, " addPermisionDialog2! ");
		// Passes a title, an explanation and a button label to the SDK's permission description
		// dialog.
		LCMSDK.initPermissionDescriptionDialog(MainActivity.this, "權限提示","為確保您的遊戲檔案存取正常，請授予以下權限，系統不會執行遊戲檔案存取以外的動作。", "OK");
	}

	//-- 主动查询充值金额
	public void ReqBalance()
	{
		// The result arrives asynchronously and is sent to Unity as a decimal string: for example,
		// paid 120 plus free 30 is sent as "150". On error Unity is not told; the error is only
		// logged.
		Wallet.getCurrentBalance(this,new Wallet.WalletCallback() {
			@Override
			public void onComplete(Wallet wallet, LCMError error) {
				Log.d(TAG, "getCurrentBalance complete");
				if (error == null) {
					//-- 计算充值后的总金额 并通知给Unity 更新总金额到UI
					int totalBalance = wallet.getPaidBalance()+wallet.getFreeBalance();
					_sdkManager.UpdateNewBalance(totalBalance+"");
				} else {
					Log.e(TAG, "LCMError: " + error);
				}
			}
		});
	}

	/**
	 * Posts a spend notice for a completed purchase to callbackUrl. Either reply triggers
	 * ReqBalance, so Unity's displayed total is refreshed whether or not the server accepted it.
	 */
	private void SendBuyProps2GameServer(VCBundle vcBundle,String strRechargeId,String orderId,String playerid,String accountid,String serverid,String platformid,String callbackUrl)
	{
		// Values come from the bundle, the logged-in mUser and the caller; quantity is always sent
		// as the string "1".
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("productId", vcBundle.getSku());
		params.put("order_id", orderId);
		params.put("userId", mUser.getUserId());
		params.put("playerId", playerid);
		params.put("accountId", accountid);
		params.put("price", vcBundle.getPrice());
		params.put("serverId", serverid);
		params.put("channelLabel", mUser.getStoreAccount().getStoreType());
		params.put("quantity_num", "1");
		params.put("rechargeid", strRechargeId);

		// new JSONObject(params) turns the map into the POST body; Volley invokes the listeners
		// with the parsed reply or the error.
		final LCMJsonObjectRequest spendRequest = new LCMJsonObjectRequest(Request.Method.POST, callbackUrl, new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG, "spend response:" + response);
				//-- 重新查询余额
				ReqBalance();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "spend error", error);
				ReqBalance();
			}
		});

		VolleyManager.getInstance(this).onRunHttp(spendRequest);
	}

	/**
	 * Requires infoJson to hold string keys serverid, accountid, playerid and platformid, for
	 * example {"serverid":"s1","accountid":"a1","playerid":"p1","platformid":"x"}. If any key is
	 * missing or the text is not JSON, it returns without buying and without telling Unity.
	 */
	public void doPurchase(final VCBundle vcBundle,final String strRechargeId,int count,String infoJson,final String callbackUrl)
	{
		String serverid, accountid, playerid, platformid;
		try {
			JSONObject info = new JSONObject(infoJson);
			serverid = info.getString("serverid");
			accountid = info.getString("accountid");
			playerid = info.getString("playerid");
			platformid = info.getString("platformid");
		}catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}

		// This payload, without an order id or quantity, is handed to the store purchase as
		// purchaseInfo.
		final Map<String, Object> Params = new HashMap<String, Object>();
		Params.put("productId", vcBundle.getSku());
		Params.put("userId", mUser.getUserId());
		Params.put("playerId", playerid);
		Params.put("accountId", accountid);
		Params.put("price", vcBundle.getPrice());
		Params.put("serverId", serverid);
		Params.put("channelLabel", mUser.getStoreAccount().getStoreType());
		Params.put("rechargeid", strRechargeId);
		final JSONObject ParamsJson = new JSONObject(Params);
		// The wallet is read first because the current balance decides between a store purchase
		// and spending existing balance.
		Wallet.getCurrentBalance(this,new Wallet.WalletCallback() {
					@Override
					public void onComplete(Wallet wallet, LCMError error) {
						Log.d(TAG, "getCurrentBalance complete");
						if (error == null) {
							Log.d(TAG, "wallet,wallet: " + wallet);
							Log.d(TAG, "Starting purchase: " + vcBundle.getSku());

							final String purchaseInfo = ParamsJson.toString();

							// With paid 50 and free 20 the total is 70: a bundle valued 100 goes
							// to the store, while one valued 60 opens the confirmation dialog.
							int totalBalance = wallet.getPaidBalance() + wallet.getFreeBalance();
							int InputBalance = vcBundle.getValue();
							Log.i(TAG, "totalBalance: " + totalBalance);

							//-- 余额不足时走商店购买
							if(totalBalance < InputBalance)
							{
								vcBundle.purchase(MainActivity.this._activity, purchaseInfo, new VCBundle.PurchaseCallback() {

									@Override
									public void onComplete(Wallet wallet,
														   JSONObject purchaseResult, final String developerPayload,
														   LCMError error) {
										if (error != null) {
											Log.e(TAG, "Purchase error. \n" + "error: " + error);
											// Only this error type gets a dialog; every other
											// purchase error is only logged.
											if(error.getErrorType() == LCMError.ErrorType.BANK_PURCHASE_NO_GOOGLE_ACCOUNT) {
												AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this._activity);
												dialog.setTitle("no google account");
												dialog.setMessage("no google account, please login google account");
												dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												dialog.show();
											}
										} else {
											// optString returns an empty string for a missing key;
											// if purchaseResult itself is null, a null orderId is
											// still passed on to the game server.
											String orderId = null;
											String payType = null;
											if (purchaseResult != null) {
												orderId = purchaseResult.optString("orderId");
												payType = purchaseResult.optString("payType");
											}
											SendBuyProps2GameServer(vcBundle,strRechargeId,orderId,playerid,accountid,serverid,platformid,callbackUrl);

											Log.d(TAG, "Purchase success. \n"
													+ "paidBalance: " + wallet.getPaidBalance() + "\n"
													+ "freeBalance: " + wallet.getFreeBalance() + "\n"
													+ "currency: " + wallet.getCurrency() + "\n"
													+ "orderId: " + orderId + "\n"
													+ "payType: " + payType);
										}
									}
								});
							}
							else
							{
								//-- 余额足够时确认后直接通知游戏服务器
								String msg = "您正準備購買 :" + vcBundle.getItemName() + "是否確認支付";
								try {
									// Stored in the shared field so a later session or init error
									// can dismiss it first; the cancel button only closes the
									// dialog.
									sampleOnSessionErrorDialog = new AlertDialog.Builder(MainActivity.this)
											.setTitle("購買提示")
											.setMessage(msg)
											.setPositiveButton("確認",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															// With no store transaction, the order id is
															// generated locally by Utils.random over this
															// eight-digit range.
															String strOrderId = Utils.random(10000000,19999999);
															SendBuyProps2GameServer(vcBundle,strRechargeId,strOrderId,playerid,accountid,serverid,platformid,callbackUrl);
															dialog.dismiss();
														}
													})
											.setNegativeButton("取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													}).create();
									// Not cancelable, so the player has to pick confirm or cancel.
									sampleOnSessionErrorDialog.setCancelable(false);
									sampleOnSessionErrorDialog.show();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						} else {
							Log.e(TAG, "LCMError: " + error);
						}
					}
				});
	}

	public void onPurchase(int paytype,int rechargeid,String _productID,String username,int amount,String serverinfo,String callbackUrl)
    {
		// paytype and username are only logged; amount and serverinfo are passed through to
		// doPurchase.
		Log.d(TAG, "onPurchase "+rechargeid+","+_productID+","+username);
		final int Count = amount;
		final String infoJson = serverinfo;
		VCBundle item = null;
		// With no bundle list loaded yet, the call returns silently.
		if((vcBundleList != null) && (vcBundleList.size()>0))
		{
			// The loop does not break, so if two bundles share a SKU the last one wins.
			for(int i=0;i<vcBundleList.size();i++)
			{
				VCBundle curBundle = vcBundleList.get(i);
				if(curBundle.getSku().equals(_productID))
				{
					item = curBundle;
				}
			}
			// The numeric recharge id is sent as text, for example 42 becomes "42".
			String strRechargeId = rechargeid+"";
			if(item==null) {
				Log.d(TAG, "onPurchase CanFind Prouct!!!Error "+rechargeid+","+_productID+","+username);
				return;
			}

			//-- 判断是否需要实名制认证
			final VCBundle vcBundle = item;
			boolean needRealName = LCMSDK.isUserNeedRealNameRegister(this);
			Log.d(TAG,"isUserNeedRealNameRegister = " + needRealName);
			if(needRealName)
			{
				LCMSDK.doRealNameAuth(this, new LCMSDK.OnRealNameListener() {
					@Override
					public void onComplete(String s, LCMError lcmError) {
						// Proceeds on success or on a cancel the SDK marks as skippable, comparing
						// error codes; any other outcome drops the purchase after logging.
						if ((lcmError == null)||(lcmError.getErrorCode() == LCMError.ErrorType.REAL_NAME_CANCEL_AND_CAN_SKIP.getErrorCode())) {
							doPurchase(vcBundle,strRechargeId,Count,infoJson,callbackUrl);
						} else {
							Log.e(TAG, "doRealNameAuth canceled and can not skip.");
						}
					}
				});
			}
			else {
				doPurchase(vcBundle,strRechargeId,Count,infoJson,callbackUrl);
			}
		}
	}
	
	/**
	 * Loads the bundle list and passes it to LCMSDK.recover; that listener only logs transaction
	 * and order details, and a load error shows a toast.
	 */
	private void sampleFirstlLoggingInToGame() {
		//-- 在登录成功之后再获取相关SDK内容
		VCBundle.getAsList(_activity, new VCBundle.VCBundleCallback() {
			
			@Override
			public void onComplete(List<VCBundle> bundleList, LCMError lcmError) {
				if (lcmError == null) {
					vcBundleList = bundleList;
					LCMSDK.recover(MainActivity.this._activity, vcBundleList, new LCMSDK.OnRepayListener() {
						
						@Override
						public void onComplete(String transactionId, JSONObject orderInfoJSONObject) {
							Log.i(TAG,"storeRepay success");
							Log.i(TAG,"transactionId:"+transactionId);
							// The order info object is used without a null check.
							String orderId = orderInfoJSONObject.optString("orderId");	
							String developerPayload = orderInfoJSONObject.optString("developerPayload");
							Log.i(TAG,"orderId:"+orderId);
							Log.i(TAG,"developerPayload:"+developerPayload);
						}
						
						@Override
						public void onError(int errorCode, String errorMsg) {
							Log.i(TAG,"repay--errorCode:"+errorCode+",errorMsg:"+errorMsg);
						}
					});
				} else {
					Toast.makeText(MainActivity.this._activity, "getVCBundles error, " + lcmError.getErrorMsg(), Toast.LENGTH_LONG).show();
				}
			}
		});
		// Called right after getAsList starts, without waiting for the bundle list to arrive.
		_sdkManager.UpdateIdBean();
	}
	
	private void sampleStartToLoggingInToGame() {

		// The flag comes from LCMApplication; when true the player must go through the
		// first-launch page before bundles load.
		isFirstToLinkOrLoad = lcmApplication.isFirstToLinkOrLoad();
		
		if (isFirstToLinkOrLoad) {
			sampleShowFirstLaunchPage();
		} else {
			sampleFirstlLoggingInToGame();
		}
	}
	
	/**
	 * Shows a non-cancelable first-launch dialog whose only action is the facebook link button, so
	 * it stays open until linking succeeds.
	 */
	private void sampleShowFirstLaunchPage() {
        final Dialog dialog = new Dialog(this, R.getStyle("playDialog"));
		dialog.setContentView(R.getLayoutForView("first_launch_page_dialog"));
		Window dialogWindow = dialog.getWindow();
		//-- 设置window属性
		dialogWindow.setGravity(Gravity.CENTER);
		// Square dialog at width divided by 1.2: a 1080-pixel screen gives 900 by 900.
		int dialogWidth = (int)(screenWidth / 1.2);
		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.show();
		dialogWindow.setLayout(dialogWidth, dialogWidth);
        
		//-- 初始化facebook按钮
		if (mLinkInfo != null)
		for (int i = 0; i < mLinkInfo.size(); i++) {
			final SocialInfo linkInfo = mLinkInfo.get(i);
			if ("facebook".equalsIgnoreCase(linkInfo.getSocialType())) {
				View facebookButton = dialog.getWindow().findViewById(R.getId("facebook"));
				facebookButton.setVisibility(View.VISIBLE);
				facebookButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On success the dialog closes and bundle loading starts; on error it is
						// only logged and the dialog stays, so the player can press again.
						mUser.linkOrLoadAccount(MainActivity.this, linkInfo, new User.LinkOrLoadAccountCallback() {
							@Override
							public void onComplete(String socialType, String socialAccount, User newUser, User oldUser, String accessToken, LCMError error) {
								if (error == null) {
									Log.d(TAG, "linkOrLoadAccount success.\n" +
                                            "socialType: " + socialType + "\n" +
                                            "socialAccount: " + socialAccount + "\n" +
                                            "newUser: " + newUser + "\n" +
                                            "oldUser: " + oldUser);
	                            	dialog.dismiss();
	                            	sampleFirstlLoggingInToGame();
								} else {
		                            Log.e(TAG, "linkOrLoadAccount error.\n" +
	                                        "userId: " + mUser.getUserId() + "\n" +
	                                        "errorCode: " + error.getErrorCode() + "\n" +
	                                        "errorMsg: " + error.getErrorMsg() + "\n" +
	                                        "errorType: " + error.getErrorType());
								}
							}
						});
					} 
				});
			}
		}
	}
	
	/**
	 * Init runs on the UI thread because Unity calls this from its own thread; lcmEventHandler is
	 * already built in onCreate.
	 */
	public void GoInit()
	{
		//初始化SDK
		runOnUiThread(new Runnable() {
			public void run() {
				LCMSDK.init(_activity, lcmEventHandler);
			}
		});
	}

	/**
	 * Any exception thrown by the login call is printed and otherwise ignored.
	 */
	public void Login() {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					LCMSDK.login();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds lcmEventHandler, whose callbacks drive the login and announcement flow, and registers
	 * a debug-tools listener that replays login for a switched user.
	 */
	public void initLCMSDKCallBack()
	{
		//-- SDK回调逻辑
		lcmEventHandler = new LCMSDK.EventHandler() {

			// 登录完成回调
			@Override
			public void onLoginComplete(String accessToken, User user) {
				// The token is split on a literal dot (escaped for regex); only a three-part token
				// has its first two parts Base64-decoded, and those are only added to the log
				// line.
				String decodedAccessTokenStr = "";
				if ((accessToken != null) && (accessToken.length() > 0)) {
					String[] arr = accessToken.split("\\.");
					if ((arr != null) && (arr.length == 3)) {
						try {
							decodedAccessTokenStr = "\n\n" + "decodedAccessToken:" + "\n" + new String(Base64.decode(arr[0].getBytes())) + "\n" + new String(Base64.decode(arr[1].getBytes()));
							strTorken = accessToken;
						} catch (Base64DecoderException e) {
							e.printStackTrace();
						}
					}
				}
				
				// The user is used without a null check.
				Log.d(TAG, "user:" + "\n" + user.toString() + decodedAccessTokenStr);

				//登录之后 更新id
				SDKManager.getInstance().mUser = user;
				mUser = user;

				//-- 获取玩家绑定列表
				mUser.getLinkInfo(_activity, new User.GetLinkInfoCallback() {

					@Override
					public void onComplete(List<SocialInfo> linkInfoList, LCMError error) {
						if (error != null) {
							Log.e(TAG, "getLinkInfo failed.\n" +  "errorCode:" + error.getErrorCode() + "\n" + "errorMsg:" + error.getErrorMsg());
						} else {
							Log.d(TAG, "getLinkInfo success");
							mLinkInfo = linkInfoList;
						}
					}
				});
				SDKManager.getInstance().OnUserChanged();
				//弹出公告
				LCMSDK.checkAnnouncement();

			}
			
			//初始化完成回调
			@Override
			public void onInitComplete(LCMInitializer initializer) {
				Log.d(TAG, "onInitComplete.");
				//根据错误结果 弹出提示
				final LCMError error = initializer.getLcmError();

				// On success the splash is hidden and SDK processing continues; on error a retry
				// dialog is shown.
				if(error == null) {
					initializer.hideSplash();
					initializer.continueProcessing();
					String package_name = _activity.getPackageName();
					// Only this one package name triggers the Unity logo step with the argument
					// "5".
					if(package_name!=null && package_name.equals("com.cmge.ssjd.baidu"))
					{
						SDKManager.getInstance().StartUnityLogo("5");
					}
				}
				else {
					dissmissOnSessionErrorDialog();
					lastOnSessionError = "errorCode: " + error.getErrorCode() + "\n" + "errorMsg: " + error.getErrorMsg() + "\n" + "errorType: " + error.getErrorType(); 
					Log.e(TAG, lastOnSessionError);
					// The dialog is built on the UI thread because this callback may run
					// elsewhere.
					runOnUiThread(new Runnable() {
						public void run() {
							String message = "連接網絡失敗，是否重試 ?";
							if(error.getErrorType() == LCMError.ErrorType.AUTH_STORE_ACCOUNT_ERROR)
							{
								message = "連接網絡失敗，是否重試?";
							}
							try {
								sampleOnSessionErrorDialog = new AlertDialog.Builder(MainActivity.this)
										.setTitle("警告")
										.setMessage(message)
										.setPositiveButton("確認",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
													// Retrying re-runs init with the same handler, so
													// onInitComplete is called again with the new
													// result.
													LCMSDK.init(MainActivity.this, lcmEventHandler);
													dialog.dismiss();
												}
											})
										.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// Cancel finishes the activity; onDestroy then exits
													// the process.
													finish();
												}
											}).create();
									sampleOnSessionErrorDialog.setCancelable(false);
									sampleOnSessionErrorDialog.show();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}

			// 账号注销成功回调
			@Override
			public void onLogoutComplete(String msg) {
				Log.i(TAG, "onLogoutComplete:"+msg);
				// Logout clears the id list, tells Unity, then immediately calls Login so the
				// player is prompted again.
				mIdBeanList = null;
				SDKManager.getInstance().OnLogoutComplete();
				Login();
			}

			// 退出游戏
			@Override
			public void onQuitComplete(String msg) {
				Log.i(TAG, "onSdk QuitComplete:"+msg);
				//-- 退出Unity游戏
				SDKManager.getInstance().OnQuitGame();
				_activity.finish();
			}

			// 远程推送
			@Override
			public void onRemoteMessage(String message, String extras)
			{
				Log.d(TAG, "message: " + message + "\n" +
	                    "extras: " + extras);
			}

			@Override
			public void onUpdate(final LCMUpdater updater) {
				Log.d(TAG, "onUpdate. updater:" + updater.toString());
				updater.showDefaultUI();
			}

			@Override
			public void onSessionError(final LCMError error) {
				// Branches by error type. A session occupied elsewhere is only logged. Frozen or
				// missing-account errors get a dialog that finishes the activity. Other errors
				// update the text views, and only a store credential error also offers a login
				// retry.
				dissmissOnSessionErrorDialog();
				
				lastOnSessionError = "errorCode: " + error.getErrorCode() + "\n" + "errorMsg: " + error.getErrorMsg() + "\n" + "errorType: " + error.getErrorType();
				Log.e(TAG, lastOnSessionError);
				if(error.getErrorType()== LCMError.ErrorType.AUTH_SESSION_OCCUPIED)//-- 会话被其他设备占用
				{
					Log.e(TAG,"有另一个设备已经登录，请检查");
				}
				else if((error.getErrorType() == LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY )||(error.getErrorType() == LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT ))//-- 账号被冻结
				{
					String errorTypeString = "";
					// Only the two freeze types reach this switch, so each picks its own string.
					switch (error.getErrorType()) {
						case AUTH_USER_FREEZE_TEMPORARY:
							errorTypeString = R.getString("freezing_temporary");
							break;
						case AUTH_USER_FREEZE_PERMANENT:
							errorTypeString = R.getString("freezing_permanent");
							break;
						default:
							errorTypeString = R.getString("freezing_temporary");
							break;
					}

					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
					dialog.setTitle(R.getString("freezing_message"));
					dialog.setMessage(R.getString("freezing_txt")+errorTypeString);
					// The icon is resolved by name through LCMResource.
					dialog.setIcon(R.getDrawableForId("ic_launcher"));
					dialog.setPositiveButton(R.getString("freezing_close"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
						}
					}).create().show();

				}
				else if(error.getErrorType()==LCMError.ErrorType.AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT)
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
					dialog.setTitle("no google account");
					dialog.setMessage("no google account, please login google account");
					dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MainActivity.this.finish();
						}
					});
					dialog.show();
				}
				else {
					runOnUiThread(new Runnable() {
						public void run() {
							// Null checks cover layouts that lack these views.
							if (onSessionErrorTextView != null)
								onSessionErrorTextView.setText(lastOnSessionError);
							lastOnSessionUpdate = "";
							if (onSessionUpdateTextView != null)
								onSessionUpdateTextView.setText(lastOnSessionUpdate);
						}

					});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String message = "網絡出現異常，是否重試?";
							if(error.getErrorType() == LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR)
							{
								message = "賬號認證失敗，是否重試?";
							}
							else
							{
								Log.e(TAG, "網絡出現異常，是否重試 errorCode: " + error.getErrorCode() + "\n" + "errorMsg: " + error.getErrorMsg() + "\n" + "errorType: " + error.getErrorType());
								// Every type except AUTH_STORE_CREDENTIAL_ERROR stops here after
								// logging, so no retry dialog is built.
								return;
							}

							try {
								sampleOnSessionErrorDialog = new AlertDialog.Builder(MainActivity.this)
										.setTitle("信息").setMessage(message)
										.setPositiveButton("確認", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Retry calls login again, which leads back to
												// onLoginComplete on success.
												LCMSDK.login();
												dialog.dismiss();
											}
										})
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														finish();
													}
												}).create();
								sampleOnSessionErrorDialog.setCancelable(false);
								sampleOnSessionErrorDialog.show();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}

			@Override
			public void onSessionUpdate(String accessToken, final User user) {
				// Decodes only for the log; unlike login, it leaves strTorken unchanged.
				String decodedAccessTokenStr = "";
				if ((accessToken != null) && (accessToken.length() > 0)) {
					String[] arr = accessToken.split("\\.");
					if ((arr != null) && (arr.length == 3)) {
						try {
							decodedAccessTokenStr = "\n\n" + "decodedAccessToken:" + "\n" + new String(Base64.decode(arr[0].getBytes())) + "\n" + new String(Base64.decode(arr[1].getBytes()));
						} catch (Base64DecoderException e) {
							e.printStackTrace();
						}
					}
				}
				
				Log.d(TAG, "user:" + "\n" + user.toString() + decodedAccessTokenStr);
				
				// The new user replaces mUser, and the id list is then re-fetched.
				mUser = user;
				
				//-- 重新获取一遍id 避免刷新
				SDKManager.getInstance().UpdateIdBean();
			}

			@Override
			public void onAnnouncement(LCMAnnouncement announcement) {
				Log.d(TAG, "onAnnouncement. announcement:" + announcement);
				// A before-login announcement is shown and its dismissal does nothing more.
				if (announcement.isBeforeLoginAnnouncement()) {//登录前公告
					announcement.showDefaultUI(new LCMAnnouncement.AnnouncementCallback() {
						
						@Override
						public void onDismiss() {
							
						}
					});
				} else {//登录后公告
					// After login, a NONE or plain ERROR result continues into the game; any other
					// error type stops the flow here.
					if (announcement.getLCMError() != null) {
						if (announcement.getLCMError().getErrorType() == LCMError.ErrorType.ANNOUNCEMENT_NONE_ERROR) {
							Log.d(TAG, "No announcement");
							sampleStartToLoggingInToGame();
						} else if (announcement.getLCMError().getErrorType() == LCMError.ErrorType.ANNOUNCEMENT_ERROR) {
							Log.d(TAG, "Check announcement error");
							sampleStartToLoggingInToGame();
						}
					} else {
						// A real announcement continues the game only once the player dismisses
						// it.
						announcement.showDefaultUI(new LCMAnnouncement.AnnouncementCallback() {
							
							@Override
							public void onDismiss() {
								sampleStartToLoggingInToGame();
							}
						});
					}
				}
			}

			@Override
			public void onActivation(LCMActivation activation) {
				Log.d(TAG, "onActivation. activation:" + activation);
				// The SDK's default activation UI is shown as is.
				activation.showDefaultUI();
			}
		};

		//-- 调试工具切换/重置用户后 按登录通知游戏
		LCMTools.setOnUserChangeListener(new LCMTools.OnUserChangeListener() {
			@Override
			public void onChangeUser(User oldUser, User newUser, String type, LCMError error) {
				// Replays onLoginComplete with the current access token and the new user, so link
				// info, Unity notification and the announcement check all run again.
				lcmEventHandler.onLoginComplete(LCMSDK.getAccessToken(), newUser);
			}

			@Override
			public void onResetUser(User oldUser, User newUser, String type, LCMError error) {
				// A reset is handled the same way as a user change.
				onChangeUser(oldUser, newUser, type, error);
			}
		});
	}

}
