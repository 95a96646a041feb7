/*
 * An IntentService that takes a DownloadTask from each intent, checks external storage, queues the
 * task in the shared pendingTasks queue and passes it to a ConnectionState together with a
 * DownloadCallback. Download progress goes to one reused notification. That notification uses
 * either a custom layout, whose resource ids onCreate looks up, or the platform's default event
 * view. The static helpers then show a result or retry notification and, for finished APK or plain
 * tasks, report, notify or open the file. dispatchPending drains the queue, dispatches the
 * sendDirect tasks and requeues the rest.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.PushConfig;
import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.data.ApkDownloadTask;
import cn.jpush.android.data.DownloadReporter;
import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.data.MessageParser;
import cn.jpush.android.util.DeviceInfo;
import cn.jpush.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService{

	/**
	 * Static, so it is shared by every instance and by any thread that calls dispatchPending.
	 * onHandleIntent adds a task only when contains finds no equal DownloadTask already queued.
	 */
	public static ConcurrentLinkedQueue<DownloadTask> pendingTasks = new ConcurrentLinkedQueue<DownloadTask>();

	Handler mainHandler = new ServiceHandler(this);
	/**
	 * Receives empty message 0 from onHandleIntent when external storage is not in the expected
	 * state.
	 */
	private DownloadWorker worker;
	DownloadTask currentTask;
	NotificationManager notificationManager;
	/**
	 * Static, so one Bundle is shared by every instance and handed to every ConnectionState;
	 * onCreate creates it only when it is still null.
	 */
	private static Bundle extras;
	private Notification notification;
	private RemoteViews remoteViews;
	/**
	 * All ids start at 0, and updateProgress uses the custom layout only when layoutId is non-null
	 * and positive. A lookup in onCreate that finds nothing can leave layoutId null.
	 */
	private Integer titleViewId = 0;
	private Integer progressBarId = 0;
	private Integer iconViewId = 0;
	private Integer progressTextId = 0;
	private Integer layoutId = 0;

	public DownloadService() {
		// The IntentService name passed here, taken from the string table, names the background
		// thread that runs onHandleIntent.
		super(strings[19]);
	}

	/**
	 * Holds 22 entries, filled once in the static initializer; code below uses them as the task
	 * extra key, the receiver action, status texts, resource names and log prefixes.
	 */
	static final String[] strings;
	// Decodes the obfuscated string table entry by entry
	static {
		String[] t = new String[22];
		int $s = -1;
		String s = "";
		int k = 0;
		outer:
		while(true) {
			char[] c = s.toCharArray();
			int n = c.length;
			int m;
			boolean b;
			if (n <= 1) {
				m = 0;
				b = false;
			} else {
				m = 0;
				b = true;
			}
			for (; ; ) {
				if( !b ) {
					int i = m;
					for (; ; ) {
						char c1 = c[i];
						char c2;
						switch (m % 5) {
							case 0: c2 = 33; break;
							case 1: c2 = 90; break;
							case 2: c2 = 90; break;
							case 3: c2 = 80; break;
							default: c2 = 97; break;
						}
						c[i] = (char)(c1 ^ c2);
						m++;
						if (n == 0)
							i = n;
						else
							break;
					}
					b = true;
					continue;
				}
				if (n <= m) {
					String w = new String(c).intern();
					switch ($s) {
						// Each case stores the string just built at slot k and moves on to the
						// next slot. The first pass, with $s at -1, falls to default and fills
						// slot 0, and case 20 fills slot 21 and publishes the table.
						case 0: t[k] = w; k = 2; $s = 1; s = ""; continue outer;
						case 1: t[k] = w; k = 3; $s = 2; s = ""; continue outer;
						case 2: t[k] = w; k = 4; $s = 3; s = ""; continue outer;
						case 3: t[k] = w; k = 5; $s = 4; s = ""; continue outer;
						case 4: t[k] = w; k = 6; $s = 5; s = ""; continue outer;
						case 5: t[k] = w; k = 7; $s = 6; s = ""; continue outer;
						case 6: t[k] = w; k = 8; $s = 7; s = ""; continue outer;
						case 7: t[k] = w; k = 9; $s = 8; s = ""; continue outer;
						case 8: t[k] = w; k = 10; $s = 9; s = ""; continue outer;
						case 9: t[k] = w; k = 11; $s = 10; s = ""; continue outer;
						case 10:t[k] = w; k = 12; $s = 11; s = ""; continue outer;
						case 11:t[k] = w; k = 13; $s = 12; s = ""; continue outer;
						case 12:t[k] = w; k = 14; $s = 13; s = ""; continue outer;
						case 13:t[k] = w; k = 15; $s = 14; s = ""; continue outer;
						case 14:t[k] = w; k = 16; $s = 15; s = ""; continue outer;
						case 15:t[k] = w; k = 17; $s = 16; s = ""; continue outer;
						case 16:t[k] = w; k = 18; $s = 17; s = ""; continue outer;
						case 17:t[k] = w; k = 19; $s = 18; s = ""; continue outer;
						case 18:t[k] = w; k = 20; $s = 19; s = ""; continue outer;
						case 19:t[k] = w; k = 21; $s = 20; s = ""; continue outer;
						case 20:
							t[k] = w;
							strings = t; break;
						default: t[k] = w; k = 1; $s = 0; s = ""; continue outer;
					}
					break;
				}
				b = false;
			}
			break;
		}
	};

	/**
	 * Polls until the queue is empty and collects non-sendDirect tasks separately. Offering them
	 * back inside the loop would make poll return them again and the loop would never end, so they
	 * are re-offered only after it.
	 */
	public static void dispatchPending(Context context) {
		int n = pendingTasks.size();
		new StringBuilder(strings[21]).append(n).toString();
		Logger.debug();
		ArrayList<DownloadTask> rejectedTasks = new ArrayList<>();
		for (;;) {
			DownloadTask task = pendingTasks.poll();
			if( task != null )
				if( task.sendDirect ) {
					new StringBuilder(strings[20]).append(task.messageId).toString();
					Logger.debug();
					ServiceInterface.dispatch(context, task);
				}
				else {
					Logger.verbose();
					rejectedTasks.add(task);
				}
			else
				break;
		}

		for( DownloadTask task: rejectedTasks)
			pendingTasks.offer(task);

	}

	/**
	 * The Notification is built on the first call and reused afterwards. Later calls change only
	 * its view and post it again under the same id.
	 */
	final void updateProgress(DownloadTask task, int notificationId, long fetchedSize, long totalSize) {
		if( notification == null ) {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			Intent selfIntent = new Intent();
			PendingIntent pending = PendingIntent.getActivity(getApplicationContext(),
					notificationId, selfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pending;
		}
		String title = task.title;
		String text = strings[7];
		float r = fetchedSize;
		// Float division avoids integer truncation: 512 of 2048 bytes gives 0.25 * 100 = 25. The
		// first call from onHandleIntent passes 0 and 0; 0f / 0 is NaN, which casts to 0, and the
		// text gets no number because totalSize is not positive.
		int percent = (int)(r/totalSize*100);
		if( totalSize > 0 )
			text += percent + "";

		if( layoutId != null && layoutId.intValue() > 0  ) {
			// Title and icon are set only when the RemoteViews is first created. Later calls
			// update just the percentage text and the bar, whose maximum is fixed at 100.
			if( remoteViews == null ) {
				remoteViews = new RemoteViews(getPackageName(), layoutId.intValue());
				remoteViews.setTextViewText(titleViewId, title);
				remoteViews.setImageViewResource(iconViewId, PushConfig.notificationIcon);
			}
			remoteViews.setTextViewText(progressTextId, percent + "");
			remoteViews.setProgressBar(progressBarId, 100, percent, false);
			notification.contentView = remoteViews;
		} else {
			Intent selfIntent = new Intent();
			PendingIntent pending = PendingIntent.getActivity(getApplicationContext(),
					notificationId, selfIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, title, text, pending);
		}
		notificationManager.notify(notificationId, notification);
	}

	final void showNotification(DownloadTask task, boolean toastExpired) {
		boolean ongoing = task.isOngoing();
		Intent selfIntent = null;
		boolean isExpired = true;

		// APK tasks not flagged toastExpired get an intent to PushReceiver carrying the task, with
		// the tip chosen by isOngoing. All other cases use DeviceInfo.buildIntent with isExpired
		// false.
		if( task.isApk() && !toastExpired ) {
			selfIntent = new Intent();
			selfIntent.putExtra(strings[1], task);
			selfIntent.setClass(getApplicationContext(), PushReceiver.class);
			selfIntent.setAction(strings[0]);
			if( task.isOngoing() )
				task.tip = strings[3];
			else
				task.tip = strings[2];
		} else {
			selfIntent = DeviceInfo.buildIntent(getApplicationContext(), task, false);
			isExpired = false;
		}

		// Allocated with 0 here, while onHandleIntent allocates the progress notification id with
		// 1.
		int notificationId = NotificationHelper.allocateId(task, 0);
		Notification notif = NotificationHelper.build(getApplicationContext(), notificationId, selfIntent, task, ongoing, isExpired);
		if( notif != null ) {
			notificationManager.notify(notificationId, notif);
		} else
			Logger.warn();
	}

	// Shows the final state of a download; retryable states relaunch this service on click
	static void showDownloadResult(DownloadService service, int notificationId, DownloadTask task, int status) {
		// flags stays 4 for statuses 2 and 3 and becomes 2 for status 1. Status 0, a completed
		// task or any other status posts nothing.
		int flags = 4;
		if( status != 0 && !task.isCompleted() ) {
			String text;
			if( 2 == status ) {
				text = strings[4];
			} else if( 3 == status ) {
				text = strings[6];
			} else {
				if( 1 != status )
					return;
				text = strings[5];
				flags = 2;
			}
			String title = task.title;
			Intent retryIntent = new Intent();
			// Only retryable statuses get a target. The task's downloadStatus is reset to -1 and
			// the task is attached, so a click restarts this service; otherwise the PendingIntent
			// wraps an empty intent.
			if( ConnectionState.isRetryable(status) ) {
				retryIntent.setClass(service.getApplicationContext(), DownloadService.class);
				task.downloadStatus = -1;
				retryIntent.putExtra(strings[1], task);
			}
			Notification result = new Notification();
			result.icon = android.R.drawable.stat_sys_download_done;
			result.when = System.currentTimeMillis();
			result.flags = flags;
			// FLAG_UPDATE_CURRENT with notificationId as the request code replaces the extras of
			// an existing PendingIntent for that same id.
			PendingIntent pending = PendingIntent.getService(service, notificationId, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			result.setLatestEventInfo(service.getApplicationContext(), title, text, pending);
			service.notificationManager.notify(notificationId, result);
		}
	}

	static void onDownloadFinished(DownloadService service, DownloadTask task) {
		// Completed tasks go to DeviceInfo.handleCompleted. Otherwise only an APK or plain task
		// that has a non-empty file path is acted on, and the rest are just logged.
		if( task.isCompleted() ) {
			DeviceInfo.handleCompleted(service.getApplicationContext(), task);
		} else {
			String filePath = task.getFilePath();
			if( task.isApk() && !TextUtils.isEmpty(filePath) ) {
				ApkDownloadTask apkTask = (ApkDownloadTask) task;
				String reportValue = apkTask.hasReportValue ? apkTask.reportValue : strings[17];
				PackageInfo info = null;
				try {
					// Any exception here is logged and info stays null, which makes packageName
					// empty below.
					info = service.getPackageManager().getPackageArchiveInfo(filePath, 16384);
				} catch (Exception e) {
					Logger.error();
				}
				String packageName;
				if( info != null )
					packageName = info.packageName;
				else
					packageName = "";
				// The package name read from the archive is preferred. The task's own packageName
				// is used only when the archive gave an empty name and the task's name is
				// non-empty.
				DownloadReporter.report(service, task,
						TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(apkTask.packageName) ? apkTask.packageName : packageName, reportValue);
				// When the check says to skip, passing true makes showNotification use its
				// DeviceInfo.buildIntent branch instead of the PushReceiver one.
				// notifyOnDownloaded and autoInstall are independent, so both actions can run.
				if( MessageParser.shouldSkip(apkTask.checkPackage, apkTask.checkVersion, service.getApplicationContext()) ) {
					service.showNotification(task, true);
				} else {
					if( apkTask.notifyOnDownloaded )
						service.showNotification(task, false);
					if( apkTask.autoInstall )
						DeviceInfo.openApk(service.getApplicationContext(), filePath);
					if( !apkTask.notifyOnDownloaded && !apkTask.autoInstall )
						Logger.debug();
				}
			} else if( task.isPlain() && !TextUtils.isEmpty(filePath) ) {
				service.showNotification(task, false);
			} else {
				new StringBuilder(strings[18]).append(filePath).toString();
				Logger.debug();
			}
		}
	}

	public static boolean hasPending() {
		return pendingTasks.size() > 0;
	}

	@Override
	public void onCreate() {
		Logger.debug();
		super.onCreate();
		worker = new DownloadWorker(this, getApplicationContext());
		notificationManager = (NotificationManager)getSystemService(strings[10]);
		if( extras == null )
			extras = new Bundle();
		try {
			// Runs again on each onCreate, because layoutId is an instance field. The layout id
			// and the view ids are looked up separately, so either lookup can succeed alone.
			if( layoutId.intValue() == 0 ) {
				HashMap<String, Integer> ids = NotificationHelper.findResourceIds(strings[9], new String[] {strings[13]});
				if( ids.size() > 0 )
					layoutId = ids.get(strings[13]);
				ids = NotificationHelper.findResourceIds(strings[16], new String[] {strings[14], strings[11], strings[15], strings[12]});
				if( ids.size() > 0 ) {
					titleViewId = ids.get(strings[14]);
					progressBarId = ids.get(strings[11]);
					iconViewId = ids.get(strings[15]);
					progressTextId = ids.get(strings[12]);
				}
			}
		} catch (Exception e) {
			Logger.error();
		}
	}

	@Override
	public void onDestroy() {
		Logger.debug();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Logger.debug();

		// IntentService calls this method on its background thread, one intent at a time. The task
		// travels under the same key that showNotification and showDownloadResult use.
		currentTask = (DownloadTask)intent.getSerializableExtra(strings[1]);
		if( currentTask == null ) {
			Logger.info();
			return;
		}

		String sdStatus = Environment.getExternalStorageState();
		// When storage is not in the expected state, the worker is signalled and the task is
		// neither queued nor downloaded.
		if( !sdStatus.equals(strings[8]) ) {
			Logger.info();
			worker.sendEmptyMessage(0);
			return;
		}

		if( currentTask.cancelled ) {
			Logger.debug();
			return;
		}

		// A task with reportRequired is reported with code 1012 before it is queued.
		if( currentTask.reportRequired )
			ServiceInterface.report(currentTask.messageId, 1012, this);

		if( !pendingTasks.contains(currentTask) )
			pendingTasks.offer(currentTask);

		int notificationId = NotificationHelper.allocateId(currentTask, 1);

		// downloadComplete ends up true for a completed task, for an APK whose check says skip, or
		// for a plain task. A non-skipped APK first shows its progress notification at 0 percent.
		boolean downloadComplete = false;
		if( currentTask.isCompleted() )
			downloadComplete = true;
		else {

			boolean fileExist = false;
			if( currentTask.isApk() ) {
				ApkDownloadTask apkTask = (ApkDownloadTask) currentTask;
				if( !MessageParser.shouldSkip(apkTask.checkPackage, apkTask.checkVersion, this) ) {
					updateProgress(currentTask, notificationId, 0, 0);
				} else {
					fileExist = true;
				}
			}

			downloadComplete = fileExist || currentTask.isPlain();
		}
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// Only the constructor call happens here. The callback carries this service, the
		// downloadComplete flag and the notification id, and the 3000 is passed through unchanged.
		new ConnectionState(this, currentTask, extras, new DownloadCallback(this, downloadComplete, notificationId), 3000);

	}
}
