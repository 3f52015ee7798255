package com.belvotia.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * Shows the update dialog, layout update_dialog, and keeps it in dialog.
 */
public class DialogUtils2 {
	public static Dialog dialog;

	public static void showDialog(Activity activity) {
		dialog = new Dialog(activity);
		dialog.setContentView(Util.getResID(activity, "update_dialog", "layout"));
		dialog.show();
	}
}
