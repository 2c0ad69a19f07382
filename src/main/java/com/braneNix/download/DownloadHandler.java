package com.braneNix.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Runs on the thread that created the downloader; message 0 means the download finished, and
 * opens the saved file for install.
 */
class DownloadHandler extends Handler {
	private final ApkDownloader owner;

	DownloadHandler(ApkDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(owner.savePath, owner.apkName)),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			owner.context.startActivity(intent);
		}
	}
}
