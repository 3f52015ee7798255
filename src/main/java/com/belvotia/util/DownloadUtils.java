/*
 * Queues one download with the system DownloadManager at construction and keeps the returned id.
 * getDownloadPercent polls that id's row for status and byte counts, and installAPK hands the
 * finished file to an install activity. The id ties these together, so each instance tracks
 * exactly one download.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a file through Android's DownloadManager to the Constants.DirName folder of the public
 * Download folder.
 */
public class DownloadUtils {
	private final DownloadManager downloadManager;
	private final Activity activity;
	private final long downloadId;

	public DownloadUtils(Context context, Activity activity, String url, String fileName, OnDownLoadProgressChangeListener listener) {
		this.activity = activity;
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The path is relative to the public Download folder, so a file name of game.apk lands in
		// Constants.DirName/game.apk there.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Constants.DirName + "/" + fileName);
		// enqueue returns the id immediately while the transfer runs in the system service, so the
		// constructor never waits for the file.
		downloadId = downloadManager.enqueue(request);
	}

	/** The percent downloaded: 100 once successful, -100 when the download failed or is gone. */
	public int getDownloadPercent() {
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
		try {
			if (cursor == null || !cursor.moveToFirst()) {
				return -100;
			}
			int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				return 100;
			}
			if (status == DownloadManager.STATUS_FAILED) {
				return -100;
			}
			long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			long soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			// A running download with 80 of 200 bytes gives 80*100/200 = 40. Multiplying before
			// dividing keeps integer division from turning every partial value into 0. A total of
			// 0 or less, with the size not yet known, reports 0.
			return total > 0 ? (int) (soFar * 100 / total) : 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void installAPK() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}

	public interface OnDownLoadProgressChangeListener {
		void onProgressChange(int progress);
	}
}
