/*
 * Shows an update prompt in the shared dialog from DialogUtils2 and drives its one button through
 * two states. The first tap builds a DownloadUtils for the given URL and file name and starts a
 * once-per-second poll of its percent. Once the percent reaches 100, the button turns into an
 * install action. The poll, the progress callback and the dismiss listener all share
 * isUpdateProgress and handler, so either dismissing the dialog or finishing the download ends the
 * polling loop.
 */
package com.belvotia.DownLoad;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvotia.util.DialogUtils2;
import com.belvotia.util.DownloadUtils;
import com.belvotia.util.Util;

public class UpDateDialog implements DownloadUtils.OnDownLoadProgressChangeListener {
    /**
     * Created with no arguments, so it is bound to the Looper of the thread that constructs this
     * object, and the progress polls run on that thread.
     */
    Handler handler = new Handler();
    private DownloadUtils downloadUtils;
    private boolean isDownOk;
    private Button btn_sure;

    public void show(final Activity activity, final String download_url, final String install_filename, final String contents) {
        this.activity = activity;
        DialogUtils2.showDialog(activity);
        // Dismissing the dialog stops the poll loop, so no further updates are written to the
        // button of a dialog that is gone.
        DialogUtils2.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                stopUpdateProgress();
            }
        });
        // Null contents show an empty text instead of failing in setText.
        String s = (contents == null) ? "" : contents;
        int btn_id = Util.getResID(activity, "btn_sure", "id");// 确定
        int text_content = Util.getResID(activity, "tv_content", "id");
        final int check = Util.getResID(activity, "btn_nocheck", "drawable");

        btn_sure = DialogUtils2.dialog.getWindow().findViewById(btn_id);
        TextView tv_content = DialogUtils2.dialog.getWindow().findViewById(text_content);
        tv_content.setText(s);
        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A press after a finished download installs the file; any other press, including
                // the first one when no download object exists yet, starts a new download.
                if (isDownOk && downloadUtils != null) {
                    downloadUtils.installAPK();
                } else {
                    downloadUtils = new DownloadUtils(activity, activity, download_url, install_filename, UpDateDialog.this);
                    isUpdateProgress = true;
                    if (isUpdateProgress) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                getProgress(handler);
                            }
                        });
                    }
                    Toast.makeText(activity, "正在下载，请在通知栏中查看下载状态", Toast.LENGTH_LONG).show();
                    btn_sure.setText("正 在 下 载");
                    // The button is disabled and given the unchecked drawable so the download
                    // cannot be started twice while it runs; onProgressChange re-enables it at
                    // 100.
                    btn_sure.setBackgroundResource(check);
                    btn_sure.setEnabled(false);
                }
            }
        });
    }

    /**
     * Each run re-posts itself one second later, so polling continues until isUpdateProgress turns
     * false; a run that is already queued then returns without reading the progress.
     */
    private void getProgress(final Handler handler) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isUpdateProgress) {
                    onProgressChange(downloadUtils.getDownloadPercent());
                    getProgress(handler);// 递归, 延时每秒去取一次进度
                }
            }
        }, 1000);

    }

    private Activity activity;
    private boolean isUpdateProgress;

    @Override
    public void onProgressChange(int progress) {
        // A value of -100 is skipped, as are other negatives; for example 42 shows "正在下载: 42 %",
        // and 100 or more switches the button to the install state.
        if (isUpdateProgress && progress != -100) {
            if (progress >= 0 && progress < 100) {
                btn_sure.setText("正在下载: " + progress + " %");
            } else if (progress >= 100) {
                isDownOk = true;
                btn_sure.setText("安装更新");
                btn_sure.setEnabled(true);
                int check = Util.getResID(activity, "btn_check", "drawable");
                btn_sure.setBackgroundResource(check);
                stopUpdateProgress();
            }
        }
    }

    /**
     * Clearing the flag is what ends the loop: a poll that fires afterwards sees false and does
     * not post itself again.
     */
    private void stopUpdateProgress() {
        isUpdateProgress = false;
        handler.removeCallbacksAndMessages(0);
        handler.removeMessages(0);
        handler.removeCallbacks(null);
    }
}
