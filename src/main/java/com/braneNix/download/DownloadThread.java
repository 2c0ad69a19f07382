/*
 * Runs one download off the caller's thread: to the SD card when it is mounted, otherwise to
 * internal storage if useSdcard is true. It then clears ApkDownloader.downloading.
 */
package com.braneNix.download;

class DownloadThread extends Thread {
    final ApkDownloader owner;
    
    DownloadThread(ApkDownloader owner) {
        this.owner = owner;
    }
    
    public void run() {
        if (owner.status == DownloadStatus.SdcardError) {
    	// 不使用SD卡
    	if (owner.useSdcard) {
    	    owner.download(false);
    	} else {
    	    owner.success = false;
    	}
        } else {
    	// 使用SD卡
    	owner.download(true);
        }
        ApkDownloader.downloading = false;
    }
}
