/*
 * Handles the broadcasts the push SDK listens for and routes each one by its action string. Every
 * action is compared against entries of a string table that the static initializer builds once by
 * decoding. The branches cover service restarts, package-change reports, installing a downloaded
 * APK, parsing incoming messages, showing styled toasts or re-broadcasting to the host app, and
 * connectivity changes. They share static state with other classes: the PushService flags, the a.b
 * connection flag, DownloadService's pending queue and this class's pendingMessage.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.a_2;
import cn.jpush.android.util.ae;
import cn.jpush.android.util.ai;
import cn.jpush.android.util.x;

import java.io.File;
import java.io.Serializable;

public class PushReceiver extends BroadcastReceiver {
	
	/**
	 * Static and shared across receiver instances; the connectivity branch reads it and replays it
	 * through cn.jpush.android.api.m.b once a connection comes up, but this class never clears it.
	 */
	public static cn.jpush.android.data.d pendingMessage = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		new StringBuilder(strings[17]).append(action).toString();
		x.c();
		// Nothing is handled unless a_2.a approves the application context and the intent carries
		// an action.
		if (a_2.a(context.getApplicationContext())
				&& action != null) {
			if (action.equals(strings[27])) {
				ae.a(context);
				cn.jpush.android.util.k.d(context);
				if (PushService.a()) {
					ServiceInterface.c(context, 500);
				} else {
					x.d();
				}
			} else if (action.equals(strings[18])) {
				// The data string loses the prefix in strings[25], and the remainder is used both
				// to look up stored metadata and to build the ServiceInterface request.
				String dataString = intent.getDataString().replace(strings[25], "");
				
				String newInstallMetaData = cn.jpush.android.data.c.a(context, dataString);
				ServiceInterface.a(context, q.a(dataString));
				try {
					if (TextUtils.isEmpty(newInstallMetaData)) {
						return;
					}
					// The metadata fields are positional: task id, then message id, then
					// notification id. Missing trailing fields keep their empty defaults, so a
					// single field sets only taskId.
					String[] ids = newInstallMetaData.split("");
					if (ids.length <= 0) {
						return;
					}
					String taskId = ids[0];
					ServiceInterface.a(taskId, 1002, context);

					String msgId = "";
					if (ids.length >= 2) {
						msgId = ids[1];
					}
					String notidicationId = "";
					if (ids.length >= 3) {
						notidicationId = ids[2];
					}
					x.f();
					// A 1100 report is sent only when the message id differs from strings[0] and
					// cn.jpush.android.util.a.a returns false for this package and message.
					if (!msgId.equals(strings[0])
							&& !cn.jpush.android.util.a.a(context, dataString, msgId)) {
						x.c();
						ServiceInterface.a(taskId, 1100, context);
					}

					// An empty notification id falls back to the task id, so the call below always
					// receives some identifier.
					if (ai.a(notidicationId)) {
						notidicationId = taskId;
					}
					cn.jpush.android.api.m.a(context, notidicationId);
				} catch (Exception e) {
					e.getMessage();
					x.f();
				}
			} else if (action.equals(strings[5])) {
				String dataString = intent.getDataString().replace(strings[25], "");
				
				ServiceInterface.a(context, q.b(dataString));
			} else if (action.equals(strings[34])) {
				if (PushService.r_2	&& PushService.a()) {
					ServiceInterface.c(context);
				}
			} else if (action.equals(strings[41])) {
				Serializable serializable = intent
						.getSerializableExtra(strings[13]);
				if (serializable != null) {
					cn.jpush.android.data.d dt = (cn.jpush.android.data.d) serializable;
					// The object is cast to cn.jpush.android.data.l only after dt.a() returns
					// true, and that cast supplies the APK path in ah.
					if (dt.a()) {
						ServiceInterface.a(dt.c, 1015, context);
						cn.jpush.android.data.l apkDt = (cn.jpush.android.data.l) dt;
						Intent installApkIntent = new Intent();
						// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not
						// an Activity and cannot start one otherwise.
						installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						installApkIntent.setAction(strings[44]);
						installApkIntent.setDataAndType(Uri.fromFile(new File(apkDt.ah)),
										strings[7]);
						context.startActivity(installApkIntent);
					}
				}
			} else if (action.startsWith(strings[9])) {
				int pushTypeExtra = intent.getIntExtra(strings[39], 0);
				new StringBuilder(strings[11]).append(pushTypeExtra).toString();
				x.c();
				
				// The push type defaults to 0 when the extra is absent; only type 0 must pass both
				// ServiceInterface.j and util.a.n before the message is parsed.
				if (pushTypeExtra == 0) {
					if(ServiceInterface.j(context)){
						x.d();
						return;
					}
					
					if(!cn.jpush.android.util.a.n(context)){
						x.d();
						return;
					}
				}
				
				String messageJson = intent.getStringExtra(strings[37]);
				if (!ai.a(messageJson)) {
					String notifications = intent.getStringExtra(strings[20]);
					cn.jpush.android.data.a msg = cn.jpush.android.data.p.a(context, messageJson,
							intent.getStringExtra(strings[38]), notifications, intent.getStringExtra(strings[3]));
					
					if (msg == null) {
						x.e();
					} else {
						if (msg.e) {
							msg.h_3 = true;
							cn.jpush.android.data.p.a(context, msg);
						}
						// Aborting an ordered broadcast keeps lower-priority receivers from
						// handling the same message once it has been parsed here.
						abortBroadcast();
					}
				}
			} else if (action.startsWith(strings[46])) {
				if (intent.getBooleanExtra(strings[19], false)) {
					String stoast = intent.getStringExtra(strings[23]);
					int stoastDirection = intent.getIntExtra(strings[22], -1);
					// A direction of -1, the default when the extra is absent, shows a plain toast
					// whose text is replaced by the icon extra when that extra is non-empty.
					if (stoastDirection == -1) {
						String stoastIcon = intent
								.getStringExtra(strings[32]);
						Toast cmToast = Toast.makeText(context, stoast,
								Toast.LENGTH_LONG);
						View toastView = cmToast.getView();
						// The layout is only restyled when the toast view is a LinearLayout whose
						// first child is a TextView; a null view fails the instanceof test and the
						// toast is shown unchanged.
						if (toastView instanceof LinearLayout) {
							View view = ((LinearLayout) toastView)
									.getChildAt(0);
							if (view instanceof TextView) {
								TextView tv = (TextView) view;
								if (!ai.a(stoastIcon)) {
									tv.setText(stoastIcon);
								}
								tv.setTextSize(13);
							}
						}
						cmToast.show();
					} else {
						if (!ai.a(stoast)) {
							String prefix, left, center, right;
							prefix = strings[4];
							center = strings[26];
							right = strings[8];
							left = strings[36];
							// Directions 1 and 2 swap in other center and left pieces; any other
							// value keeps the defaults set above.
							switch (stoastDirection) {
							case 1:
								center = strings[12];
								right = strings[8];
								left = strings[21];
								break;
							case 2:
								center = strings[28];
								right = strings[8];
								left = strings[1];
								break;
							default:
								break;
							}
							SpannableStringBuilder sp = new SpannableStringBuilder(
									prefix
											+ stoast
											+ center
											+ right
											+ left
											+ strings[16]);
							// Three spans share one color. With prefix length 3, message 4, center
							// 6, right 2 and left 5, they cover [3,7) for the message, [9,13) for
							// the center minus its first two characters, and [15,20) for left,
							// which skips right.
							int start = prefix.length();
							int end = start + stoast.length();
							sp.setSpan(new ForegroundColorSpan(-13527041), start, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							start = end + 2;
							end = start + center.length() - 2;
							sp.setSpan(new ForegroundColorSpan(-13527041), start, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							start = end + right.length();
							end = start + left.length();
							sp.setSpan(new ForegroundColorSpan(-13527041), start, end,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							Toast cmToast = Toast.makeText(context, stoast,
									Toast.LENGTH_LONG);
							View toastView = cmToast.getView();
							if (toastView instanceof LinearLayout) {
								View view = ((LinearLayout) toastView)
										.getChildAt(0);
								if (view instanceof TextView) {
									TextView tv = (TextView) view;
									if (sp != null) {
										tv.setText(sp);
									}
									tv.setTextSize(13);
								}
							}
							cmToast.show();
						}
					}
				} else {
					String messageJson = intent.getStringExtra(strings[45]);
					if (!ai.a(messageJson)) {
						String family = intent.getStringExtra(strings[42]);
						new StringBuilder(strings[40]).append(family).toString();
						x.c();
						boolean silentPush = family != null
								&& "".equals(family);
						
						// The message is reported with code 1000 unless silentPush is set.
						if (!silentPush) {
							ServiceInterface.a(messageJson, 1000, context);
						}
					}

					String action2 = strings[2];
					// If util.a.a rejects the forwarding action, the failure is logged and
					// util.a.f is called instead of broadcasting.
					if (!cn.jpush.android.util.a.a(context, action2, true)) {
						x.b(strings[15],
								strings[30]);
						cn.jpush.android.util.a.f(context);
					} else {
						Intent inintent = new Intent(action2);
						inintent.putExtras(intent.getExtras());
						String category = intent.getStringExtra(strings[35]);
						if (ai.a(category)) {
							category = context.getPackageName();
						}
						// The category comes from the extra or falls back to the package name, so
						// the forwarded intent always targets one app.
						inintent.addCategory(category);
						new StringBuilder(strings[29]).append(category).toString();
						x.d();
						// Passing category plus strings[14] as the permission limits delivery to
						// receivers that hold that permission.
						context.sendBroadcast(inintent, category + strings[14]);
					}
				}
			} else if (action.equalsIgnoreCase(strings[24])) {
				NetworkInfo networkInfo = (NetworkInfo) intent
						.getParcelableExtra(strings[31]);
				if (networkInfo != null) {
					new StringBuilder(strings[6]).append(networkInfo.toString()).toString();
					x.c();
					boolean noConnectivity = intent.getBooleanExtra(strings[43], false);
					// The no-connectivity extra and a DISCONNECTED state both clear a.b and call
					// ServiceInterface.b; other non-CONNECTED states are only logged.
					if (noConnectivity) {
						x.b();
						a.b=false;
						ServiceInterface.b(context);
					} else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
						ServiceInterface.f(context);
						x.b();
						// On CONNECTED, a.b is set, queued downloads are dispatched, the service
						// is called with 3000 if PushService.s is set, and any pendingMessage is
						// replayed.
						a.b=true;
						
						if(DownloadService.hasPending()){
							DownloadService.dispatchPending(context);
						}
						
						if (PushService.s) {
							ServiceInterface .c(context,3000);
						}
						
						if(pendingMessage != null){
							cn.jpush.android.api.m.b(context, pendingMessage);
						}
						
					} else if (NetworkInfo.State.DISCONNECTED == networkInfo
							.getState()) {
						x.b();
						a.b=false;
						ServiceInterface
								.b(context);
					} else {
						new StringBuilder(strings[33]).append(networkInfo.getState()).append(strings[10]).toString();
						x.b();
					}
				}
			}
		}
	
	}

	/**
	 * Filled once by the static initializer below; each branch above reads it by fixed index.
	 */
	private static final String[] strings;

	static {
		String[] encoded = {"", /* 00 */
			"", /* 01 */ "", /* 02 */
			"", /* 03 */
			"", /* 04 */
			"", /* 05 */ "", /* 06 */
			"", /* 07 */ "", /* 08 */
			"", /* 09 */ "", /* 10 */
			"", /* 11 */ "", /* 12 */
			"", /* 13 */ "", /* 14 */
			"", /* 15 */ "", /* 16 */
			"", /* 17 */ "", /* 18 */
			"", /* 19 */ "", /* 20 */
			"", /* 21 */ "", /* 22 */
			"", /* 23 */ "", /* 24 */
			"", /* 25 */
			"", /* 26 */
			"", /* 27 */
			"", /* 28 */ "", /* 29 */
			"", /* 30 */
			"", /* 31 */
			"", /* 32 */ "", /* 33 */
			"", /* 34 */
			"", /* 35 */ "", /* 36 */
			"", /* 37 */ "", /* 38 */
			"", /* 39 */ "", /* 40 */
			"", /* 41 */
			"", /* 42 */ "", /* 43 */
			"", /* 44 */ "", /* 45 */
			"", /* 46 */
		};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			// Each entry is decoded in place and keeps its index, so the positions used above
			// match the order of the encoded array.
			strings[i] = decode(encoded[i]);
		}
	}

	// Each character is XOR-ed with a five-value key picked by its position.
	private static String decode(String encoded) {
		// XOR is its own inverse and keeps the length, so decoding is a character-for-character
		// map; the character at index 7 uses the key for 7 % 5 = 2, which is 25.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 25;
				break;
			case 3:
				key = 52;
				break;
			default:
				key = 34;
				break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		// Interning makes equal decoded strings share a single instance.
		return new String(chars).intern();
	}

}
