/*
 * Downloads a file from a URL into a .apk and shows its progress in an ongoing status-bar
 * notification. The constructor stores the keys and callback and raises the static downloading
 * flag. It then runs setup, which checks network and storage and builds the notification, and
 * calls start, which launches a DownloadThread that calls download on the SD card or on internal
 * storage. The success, status and downloading fields are shared with that thread. A completed
 * transfer sends message 0 to the handler.
 */
package com.braneNix.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
	
	// 下载地址
	private String url;
	
	/**
	 * Built with this instance. download sends it an empty message 0 only after a transfer ends
	 * with success still true.
	 */
	private Handler handler = new DownloadHandler(this);
	
	// context
	Context context;
		
	// 是否下载apk成功
	boolean success = true;
			
	// SD卡不可用时是否下载到内部存储
	boolean useSdcard = true;
	
	// 运行环节错误
	DownloadStatus status = DownloadStatus.None;
				
	/**
	 * Directory that download's SD card branch writes into. setup fills it from external storage,
	 * and the internal-storage branch replaces it with the app files directory.
	 */
	String savePath;
	/**
	 * download overwrites this with the name of the file it actually writes, so the constructor's
	 * apkName argument only reaches the notification description.
	 */
	String apkName;
	
	// 每读取多少次更新一次进度
	private int updateInterval = 50;

	private NotificationManager notificationManager;
	private Notification notification;
	private int iconResId;

	String appKey;
	String channelId;
	
	com.braneNix.callback.DownloadCallback callback;
	
	/**
	 * 网络不可用时的提示信息
	 */

	private String networkErrorMessageZh = "请确定设备成功联接网络";
	private String networkErrorMessage = "Please make sure you are connected to internet, update failed";
	
	/**
	 * Process-wide guard against concurrent downloads. The constructor sets it; start clears it
	 * when setup failed, and DownloadThread clears it when it ends.
	 */
	public static boolean downloading = false;

	/**
	 * Constructing a second instance while the flag is set only shows a toast and returns, leaving
	 * every field unset and starting nothing. The description passed to setup is folder plus
	 * apkName, e.g. "apps/" and "game.apk" give "apps/game.apk".
	 */
	public ApkDownloader(Context context, String url, String folder, String apkName, String title, String app_key, String channel_id, com.braneNix.callback.DownloadCallback downloaderCallback) {
		if (downloading) {
			Toast.makeText(context, "还有下载未完成,请稍候再试", 2000).show();
			return;
		}
		appKey = app_key;
		channelId = channel_id;
		callback = downloaderCallback;
		downloading = true;
		try {
			setup(context, url, folder, title, folder+apkName);
		} catch (Exception e) {
			Log.e("initialization error", e.getMessage());
			// An exception from setup marks failure, so start releases the flag instead of
			// launching the thread.
			success = false;
		}
		Toast.makeText(context, "开始下载应用 ："+apkName, 2000).show();
		start();
	}
	
	/**
	 * checkEnvironment runs first, and only a network failure skips the rest. An SdcardError still
	 * builds the notification and the external path, and DownloadThread makes the storage choice.
	 */
	private void setup(Context context, String url, String folder, String title, String description) {
		this.context = context;	
		checkEnvironment();
		
		if (status == DownloadStatus.EnviromentError) {
			success = false;
		} else {
			File file = Environment.getExternalStorageDirectory();
			// Rebuilds the external storage path and appends /download, e.g. /mnt/sdcard becomes
			// /mnt/sdcard/download.
			savePath = file.getParent() + "/" + file.getName() + "/download";
			
			this.url = url;
			iconResId = android.R.drawable.stat_sys_download;
			
			notification = new Notification(iconResId, title, 1);
			// The ongoing flag keeps the entry from being swiped away; only cancelNotification
			// removes it.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			RemoteViews contentView = new RemoteViews(context.getPackageName(), ResourceHelper.getLayoutId("uyun_download_notification"));
			contentView.setProgressBar(ResourceHelper.getId("uyun_progress_bar"),
					100, 0, false);
			contentView.setTextViewText(ResourceHelper.getId("uyun_progress_text"), "0%");
			contentView.setTextViewText(ResourceHelper.getId("uyun_title"), title);
			contentView.setTextViewText(ResourceHelper.getId("uyun_description"), description);
			contentView.setImageViewResource(ResourceHelper.getId("uyun_appIcon"), iconResId);
			notification.contentView = contentView;
	
			Intent notificationIntent = new Intent();
			// Tapping the notification opens the class of the context passed to the constructor.
			notificationIntent.setClassName(context.getPackageName(),
					context.getClass().getName());
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	/**
	 * 下载apk文件，inSdcard为true时保存到savePath，否则保存到应用内部存储
	 */
	void download(boolean inSdcard) {
		InputStream is = null;
		FileOutputStream os = null;
		HttpURLConnection conn = null;
		try {
			URL host = new URL(url);
			conn = (HttpURLConnection) host.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setConnectTimeout(5 * 1000);
			conn.connect();
			
			is = conn.getInputStream();
			// The notification first appears at 0% only once the stream is open. Id 0 is reused by
			// every later update and by cancelNotification.
			notificationManager.notify(0, notification);
			byte buffer[] = new byte[1024 * 4];
			
			// This is -1 when the server sends no length, and then the percentage stays 0 for the
			// whole transfer.
			int fileLen = conn.getContentLength();
			int len = 0, now = 0, pre = 0;
			
			// The file is named after the current epoch milliseconds, so each download writes a
			// new file.
			apkName = System.currentTimeMillis() + ".apk";
			if (inSdcard) {
				File file = new File(savePath, apkName);
				os = new FileOutputStream(file);
			} else {
				savePath = context.getFilesDir().getAbsolutePath();
				os = context.openFileOutput(apkName, Context.MODE_WORLD_READABLE);
			}
			
			while ((len = is.read(buffer)) > 0) {
				os.write(buffer, 0, len);
				now += len;
				// pre counts reads, so progress refreshes on reads 0, 50, 100 and so on, which is
				// at most about 200 KB of data with 4 KB reads. Each refresh rechecks the network,
				// and a lost connection ends the loop with success false. Example: now 204800 of
				// fileLen 1024000 gives 20%.
				if (pre++ % updateInterval == 0) {
					if (isNetworkAvailable()) {
						int percent = fileLen > 0 ? (int) (now * 100f / fileLen) : 0;
						notification.contentView.setProgressBar(ResourceHelper.getId("uyun_progress_bar"), 100, percent, false);
						notification.contentView.setTextViewText(ResourceHelper.getId("uyun_progress_text"),
								percent + "%");
						notificationManager.notify(0, notification);
					} else {
						success = false;
						break;
					}
				}
			}
			
			is.close();
			os.close();
			
			if (!success) {
				cancelNotification();
			} else {
				cancelNotification();
				handler.sendEmptyMessage(0);
			}
			
		} catch (Exception e) {
			// A connection, storage or stream error marks the download failed, removes the
			// notification and closes whatever streams were opened.
			e.printStackTrace();
			success = false;
			cancelNotification();
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException ignored) {
			}
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * 取消通知
	 */
	private void cancelNotification() {
		// notification is set to null afterwards, so setIcon and setTitle only work before this
		// call.
		notificationManager.cancel(0);
		notification = null;
	}
	
	/**
	 * 创建保存到的文件夹
	 */
	private void createDirectory(String savePath) {
		File file = new File(savePath);
		if (!file.exists()) {
			// The result of mkdirs is not checked. If the directory cannot be made,
			// FileOutputStream fails later and download takes its catch branch.
			file.mkdirs();
		}
	}
	
	/**
	 * 检查设备
	 */
	private void checkEnvironment() {
		// The network is checked first, so with no connection the SD card state is never examined
		// and status stays EnviromentError.
		if (!isNetworkAvailable()) {
			Toast.makeText(context, getNetworkMessage(), 3).show();
			status = DownloadStatus.EnviromentError;
		} else if (!isSdcardMounted()){
			status = DownloadStatus.SdcardError;
		} else {
			status = DownloadStatus.None;
		}
	}

	/**
	 * 网络是否可用
	 */
	private boolean isNetworkAvailable() {
		boolean b = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			if (info != null)
				b = info.isConnectedOrConnecting();
			else
				b = false;
		} catch (Exception e) {
			// Any exception from the lookup counts as connected, so neither setup nor the progress
			// loop stops because of it.
			b = true;
		}
		return b;
	}
	
	/**
	 * SD 卡是否存在
	 */
	private boolean isSdcardMounted() {
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED) ) {
			return true;
		}
		return false;
	}
	
	/**
	 * 得到信息
	 */
	private String getNetworkMessage() {
		String locale = context.getResources().getConfiguration().locale.toString();
		// Only the exact locale string zh_CN gets the Chinese text; other locales, such as zh_TW,
		// get English.
		if (locale.equals("zh_CN")) {
			return networkErrorMessageZh;
		} else {
			return networkErrorMessage;
		}
	}

	/**
	 * Needs notification to be non-null: after setup passed the network check and before
	 * cancelNotification runs.
	 */
	public void setIcon(int resId) {
		iconResId = resId;
		notification.icon = resId;
		notification.contentView.setImageViewResource(ResourceHelper.getId("uyun_appIcon"), resId);
	}
	
	public void setTitle(String title) {
		notification.contentView.setTextViewText(ResourceHelper.getId("uyun_title"), title);
	}

	public void setUseSdcard(boolean useSdcard) {
		this.useSdcard = useSdcard;
	}

	public boolean isSuccess() {
		return success;
	}
	
	/**
	 *  初始化完毕，开始下载
	 */
	public void start() {
		if (success) {
			// The directory is created before the thread starts. When the thread picks internal
			// storage, the created path goes unused.
			createDirectory(savePath);
			new DownloadThread(this).start();
		} else {
			// 初始化失败时不再阻止后续下载
			downloading = false;
		}
	}

	public void setSavePath(String savePath) {
		
		// Only download's SD card branch reads this; the internal-storage branch replaces it.
		this.savePath = savePath;
	}
}
