package com.braneNix.download;

/**
 * What the environment check found: None when the download can go ahead.
 */
enum DownloadStatus {
	None, EnviromentError, SdcardError
}
