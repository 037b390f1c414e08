package com.brasanor.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.brasanor.hfmiszb.R;
import com.brasanor.utils.DataUrlKeys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads imgdownloadurl?filename=apkname into getFilesDir()/apkname under a notification
 * titled by the string resource "titleId", then opens the installer on it and stops.
 */
public class UpdateService extends Service {
	private static final String CHANNEL_ID = "update";
	private static final int NOTIFY_ID = 1;
	private NotificationManager manager;
	private Notification.Builder builder;
	private File apkFile;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String title = getString(intent.getIntExtra("titleId", R.string.app_name));
		String apkname = intent.getStringExtra("apkname");
		apkFile = new File(getFilesDir(), apkname);
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
				NotificationManager.IMPORTANCE_LOW));
		builder = new Notification.Builder(this, CHANNEL_ID).setContentTitle(title)
				.setContentText("正在下载...").setSmallIcon(android.R.drawable.stat_sys_download);
		manager.notify(NOTIFY_ID, builder.build());
		new Thread(new DownloadThread(DataUrlKeys.imgdownloadurl + "?filename=" + apkname)).start();
		return START_NOT_STICKY;
	}

	Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.getData().getBoolean("ok")) {
				builder.setContentText("下载完成").setSmallIcon(android.R.drawable.stat_sys_download_done);
				manager.notify(NOTIFY_ID, builder.build());
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
			} else {
				builder.setContentText("下载失败").setSmallIcon(android.R.drawable.stat_notify_error);
				manager.notify(NOTIFY_ID, builder.build());
			}
			stopSelf();
		}
	};

	class DownloadThread implements Runnable {
		private String url;

		DownloadThread(String url) {
			this.url = url;
		}

		public void run() {
			boolean ok = false;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				if (conn.getResponseCode() == 200) {
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					ok = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putBoolean("ok", ok);
			message.setData(bundle);
			downloadHandler.sendMessage(message);
		}
	}
}
