/*
 * Each test drives real app classes inside Robolectric and checks only observable effects: the
 * default uncaught-exception handler and a crash file, values returned by a fresh MsaIdHelper, and
 * shadowed DownloadManager requests with looper-driven button text. Others check decoded LoadData
 * fields and the 0 or 1 that DownLoadData returns. Network tests use StubServer serving
 * target/stub-files, plus a raw socket that cuts a reply short. The update dialog test contacts no
 * server, since the shadow DownloadManager only records the request.
 */
package com.belvotia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.belvotia.DownLoad.UpDateDialog;
import com.belvotia.application.CrashApplication;
import com.belvotia.bean.LoadData;
import com.belvotia.biz.UtilBiz;
import com.belvotia.cash.CrashHandlers;
import com.belvotia.msa.MsaIdHelper;
import com.belvotia.util.Constants;
import com.belvotia.util.DialogUtils2;
import com.belvotia.util.Util;
import com.zenvenor.sdk.InitApplication;

import gameserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The helper parts: app start and crash record, device ids, update dialog, update info, file download. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * Built fresh for each test, since JUnit makes a new instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void appStartInstallsTheCrashHandlerThatRecordsAndHandsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof InitApplication);
        assertSame(app, CrashApplication.getContext());
        assertSame(CrashHandlers.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Set as default before init, so the test can see whether the handler that init installs
        // passes the uncaught exception on to the previous default: handedOn must receive it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        CrashApplication.init(app);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
        assertEquals("boom", handedOn.get(0).getMessage());
        // The crash record is expected as the first file in the files folder, starting with the
        // exception line and holding a stack frame from this test.
        File[] files = app.getFilesDir().listFiles();
        String crash = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
        assertTrue(crash, crash.startsWith("java.lang.IllegalStateException: boom") && crash.contains("HelpersTest"));
    }

    @Test
    public void deviceIdsAreSavedAndReadBack() throws Exception {
        System.setProperty("msa.oaid", "oaid-9");
        System.setProperty("msa.aaid", "aaid-9");
        // The ids come from the msa.* system properties set just before. Clearing oaid right after
        // init still leaves support reported, so init keeps what it found.
        MsaIdHelper.getInstance().init(activity);
        System.clearProperty("msa.oaid");
        assertTrue(MsaIdHelper.getInstance().isSupportOaid());

        Constructor<MsaIdHelper> constructor = MsaIdHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A second instance, made through the private constructor with only its context set, must
        // return the ids the first one saved, so they are kept outside the instance.
        MsaIdHelper restarted = constructor.newInstance();
        Field context = MsaIdHelper.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(restarted, activity);
        assertEquals("oaid-9", restarted.getOaid());
        assertEquals("aaid-9", restarted.getAaid());
        assertTrue(restarted.isSupportOaid());

        // With msa.oaid now cleared, a fresh init must report no oaid support.
        MsaIdHelper.getInstance().init(activity);
        assertFalse(MsaIdHelper.getInstance().isSupportOaid());
    }

    @Test
    public void updateDialogDownloadsThenInstalls() {
        new UpDateDialog().show(activity, "http://127.0.0.1:18080/files/game.apk", "game.apk", "新版本");
        TextView content = (TextView) DialogUtils2.dialog.findViewById(Util.getResID(activity, "tv_content", "id"));
        Button button = (Button) DialogUtils2.dialog.findViewById(Util.getResID(activity, "btn_sure", "id"));
        assertEquals("新版本", content.getText().toString());
        // The first click starts the download: a request for the dialog's URL, a toast, and a
        // disabled button showing download text.
        button.performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://127.0.0.1:18080/files/game.apk", shadowOf(request).getUri().toString());
        assertEquals("正在下载，请在通知栏中查看下载状态", ShadowToast.getTextOfLatestToast());
        assertEquals("正 在 下 载", button.getText().toString());
        assertFalse(button.isEnabled());

        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(200);
        shadowOf(request).setBytesSoFar(80);
        // Advancing the main looper by one second runs the progress poll, and 80 of 200 bytes
        // shows as 40 %.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("正在下载: 40 %", button.getText().toString());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("安装更新", button.getText().toString());
        assertTrue(button.isEnabled());
        // After success the poll stops: another second leaves no task scheduled, which
        // getNextScheduledTaskTime reports as zero.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, shadowOf(activity.getMainLooper()).getNextScheduledTaskTime());

        // The second click, on the re-enabled button, starts a package-archive view intent for the
        // downloaded file.
        button.performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateInfoIsDecodedOrNull() {
        // path and version arrive URL-encoded: %3A%2F%2F decodes to ://, + to a space and %2B to
        // +, while updated maps to getIsUpdate.
        LoadData data = new UtilBiz().getLoadData("{\"data\":{\"game_id\":7,\"updated\":1,\"screen\":\"land\",\"path\":"
                + "\"http%3A%2F%2Fh%2Fa+b.apk\",\"create_time\":1700000000,\"version\":\"1.2%2B\"}}");
        assertEquals(7, data.getGame_id());
        assertEquals(1, data.getIsUpdate());
        assertEquals("http://h/a b.apk", data.getPath());
        assertEquals("1.2+", data.getVersion());
        // JSON without a data object yields null rather than an empty LoadData.
        assertNull(new UtilBiz().getLoadData("{\"status\":0}"));
    }

    @Test
    public void fileDownloadWritesTheFileOrFails() throws Exception {
        File served = new File("target/stub-files");
        served.mkdirs();
        Files.write(new File(served, "patch.bin").toPath(), new byte[] {1, 2, 3});
        StubServer.start("UC", served);
        // DownLoadData returns 0 when the file is saved under Constants.DirName in external
        // storage, and 1 when the server has no such file.
        assertEquals(0, new UtilBiz().DownLoadData("http://127.0.0.1:18080/files/patch.bin", "patch.bin"));
        File saved = new File(Environment.getExternalStorageDirectory(), Constants.DirName + "/patch.bin");
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved.toPath()));
        assertEquals(1, new UtilBiz().DownLoadData("http://127.0.0.1:18080/files/missing.bin", "missing.bin"));

        // Port 0 picks a free port for a server that sends one chunk and closes without the final
        // empty chunk. The download therefore ends early and must count as a failure.
        try (ServerSocket dropping = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    // The request is read first, so the client has finished sending before the
                    // short reply goes out.
                    socket.getInputStream().read(new byte[1024]);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n".getBytes("UTF-8"));
                } catch (IOException e) {
                }
            }).start();
            assertEquals(1, new UtilBiz().DownLoadData("http://127.0.0.1:" + dropping.getLocalPort() + "/cut.bin", "cut.bin"));
        }
    }
}
