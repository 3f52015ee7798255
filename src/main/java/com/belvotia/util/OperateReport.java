/*
 * getChannelInfo fills two static fields that every later report reads, so it has to run before
 * the event methods for reports to carry the channel id and reach the configured address. The
 * event methods turn their arguments into alternating name/value strings and pass them to send.
 * send builds a URL-encoded form on a new thread, posts it, and only logs the response code or the
 * error, returning nothing to the caller.
 */
package com.belvotia.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Operations reports: login, role and payment events, each with the channel id, posted to the
 * report server that the manifest's meta-data names.
 */
public class OperateReport {
	private static final String TAG = "OperateReport";
	private static String channelId;
	private static String reportUrl;

	/** Reads the channel id and the report server address from the manifest's meta-data. */
	public static void getChannelInfo(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// String.valueOf lets a numeric meta-data value serve as well as a string one.
			channelId = String.valueOf(metaData.get("operate_channel_id"));
			reportUrl = metaData.getString("operate_report_url");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "channel info", e);
		}
	}

	public static void dologin(Activity activity, String userId, String userName) {
		send("login", "userId", userId, "userName", userName);
	}

	public static void roleInfo1(Activity activity, String serverId, String serverName, String roleName, String roleId,
			String roleLevel, String vipLevel, String createTime) {
		send("role", "serverId", serverId, "serverName", serverName, "roleName", roleName, "roleId", roleId,
				"roleLevel", roleLevel, "vipLevel", vipLevel, "createTime", createTime);
	}

	public static void Payment(Activity activity, String serverId, String serverName, String roleName, String roleId,
			String orderId, String goodsName, int coinNum, Double money, String goodsId, String cpOrderId, String result) {
		// Numbers become text here, so a money of 600.0 is sent as 600.0 and a coinNum of 60 as
		// 60.
		send("payment", "serverId", serverId, "serverName", serverName, "roleName", roleName, "roleId", roleId,
				"orderId", orderId, "goodsName", goodsName, "coinNum", String.valueOf(coinNum), "money", String.valueOf(money),
				"goodsId", goodsId, "cpOrderId", cpOrderId, "result", result);
	}

	/** Posts the event, the channel id and the name/value pairs as a form, off the UI thread. */
	private static void send(final String event, final String... pairs) {
		new Thread(new Runnable() {
			public void run() {
				try {
					StringBuilder form = new StringBuilder("event=").append(event)
							.append("&channelId=").append(URLEncoder.encode(String.valueOf(channelId), "UTF-8"));
					// pairs alternates names and values: each even index is a name, appended as it
					// is, and the following odd index is its value, URL-encoded.
					for (int i = 0; i < pairs.length; i += 2) {
						form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(reportUrl).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// getResponseCode completes the request and waits for the server's reply. The
					// code is only logged, so a failing server never reaches the caller.
					Log.d(TAG, event + " -> " + conn.getResponseCode());
					conn.disconnect();
				} catch (IOException e) {
					Log.e(TAG, event, e);
				}
			}
		}).start();
	}
}
