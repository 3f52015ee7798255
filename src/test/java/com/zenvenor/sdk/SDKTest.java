/*
 * Drives the bridge the way the game does: values are set by name with setValue and functions are
 * invoked by name with callFunction. Results come back as message codes collected in messages, as
 * UCGameSdk log lines, and as reports that StubServer records. Each test starts the stub server
 * and a new activity, then runs init, which must deliver message 1000 before the test body begins.
 * Because results arrive asynchronously, helpers poll the looper and the report list with short
 * sleeps instead of asserting at once.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belvotia.msa.MsaIdHelper;
import com.sun.net.httpserver.HttpServer;
import com.zenvenor.library.AFSDK;

import cn.uc.gamesdk.UCGameSdk;
import gameserver.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The bridge's functions as the game calls them; the destroy test is named to run last, as it ends the events. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SDKTest {
    /**
     * A copy-on-write list, so the test can scan it while the init callback keeps appending
     * message codes.
     */
    private final List<Integer> messages = new CopyOnWriteArrayList<Integer>();
    private Activity game;

    @Before
    public void start() throws Exception {
        StubServer.start("UC", new File("target/stub-files"));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        init();
    }

    private void init() {
        messages.clear();
        // The callback records only each message's what code, and tests then wait for the codes
        // they expect.
        AFSDK.getInstance().init(game, msg -> messages.add(msg.what));
        waitFor(1000);
    }

    private void waitFor(int what) {
        // Up to 500 rounds of running queued main-thread work and sleeping 20 ms each, about 10 s
        // in all, before the assertion lists the codes actually seen.
        for (int i = 0; i < 500 && !messages.contains(what); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertTrue("message " + what + " in " + messages, messages.contains(what));
    }

    private static String report(String fragment) {
        // Polls only the stub server's report list, without idling the looper. After about 10 s of
        // 20 ms sleeps it falls through, and the lookup below throws with every report seen.
        for (int i = 0; i < 500 && count(fragment) == 0; i++) {
            sleep();
        }
        return StubServer.reports().stream().filter(r -> r.contains(fragment)).findFirst()
                .orElseThrow(() -> new AssertionError("no report with " + fragment + " in " + StubServer.reports()));
    }

    private static long count(String fragment) {
        return StubServer.reports().stream().filter(r -> r.contains(fragment)).count();
    }

    private static void sleep() {
        LockSupport.parkNanos(20000000);
    }

    private void call(String fun) {
        AFSDK.getInstance().callFunction(fun);
        // Idling afterwards runs work the call posted to the main thread, so effects such as
        // toasts and dialogs are visible on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() {
        // Cleared first, so a 1002 left from an earlier login cannot satisfy the wait.
        messages.clear();
        call("Fun_Login");
        waitFor(1002);
    }

    private static void setRole(String name) {
        AFSDK sdk = AFSDK.getInstance();
        sdk.setValue("Game_Role_Name", name);
        sdk.setValue("Game_Role_Identityid", "r77");
        sdk.setValue("Game_Role_Level", "12");
        sdk.setValue("Game_Server_Id", "s3");
        sdk.setValue("Game_Server_Name", "三区");
        sdk.setValue("Game_Role_Vip_Level", "2");
        // Given in milliseconds, while the submitRoleData log checked below expects roleCTime
        // 1700000000, the value in seconds.
        sdk.setValue("Game_Role_Create_Date", "1700000000123");
    }

    private static String lastUcLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UCGameSdk");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void functionsByNameReachUserCentre() {
        call("Fun_NoSuchFunction");
        assertNull(ShadowToast.getLatestToast());
        call("Fun_EnterUserCenter");
        assertEquals("请通过悬浮窗进行操作", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startSavesIdsAndSendsMachineCodeWithPermission() {
        System.setProperty("msa.oaid", "oaid-1");
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000042");
        // The first init runs without READ_PHONE_STATE and must still save the oaid. After the
        // grant, the test expects exactly one report carrying this machine code.
        init();
        assertEquals("oaid-1", MsaIdHelper.getInstance().getOaid());
        System.clearProperty("msa.oaid");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        init();
        report("machineCode=860000000000042");
        assertEquals(1, count("machineCode=860000000000042"));
    }

    @Test
    public void failedInitToastsAnd1001() {
        // Game id 0 makes the direct onCreate call fail, which must produce code 1001 and a toast
        // carrying the error text.
        AFSDK.getInstance().setValue("Custom_Gameid", "0");
        SDK.androidOnCreate();
        waitFor(1001);
        assertEquals("初始化失败: invalid gameId 0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginStoresAccountAndReports() {
        login();
        String uid = AFSDK.getInstance().getValue("Game_Sdk_Uid");
        assertTrue(uid.matches("\\d+"));
        assertEquals("uc", AFSDK.getInstance().getValue("Sdk"));
        assertEquals("uc01", AFSDK.getInstance().getValue("qdCode1"));
        assertEquals("uc02", AFSDK.getInstance().getValue("qdCode2"));
        // The login report must carry the new uid together with the channel id uc_luomadiguo.
        assertTrue(report("userId=" + uid).contains("event=login&channelId=uc_luomadiguo"));
    }

    @Test
    public void loginByWdjSwitchesValuesAndFailsWithoutServer() throws Exception {
        // A second stub answering as WDJ on a free port becomes the client server, so login
        // switches the Sdk and qdCode values to wdj.
        HttpServer wdj = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        wdj.createContext("/", new StubServer("WDJ", null));
        wdj.start();
        AFSDK.getInstance().setValue("Client_Url", "http://127.0.0.1:" + wdj.getAddress().getPort());
        login();
        wdj.stop(0);
        assertEquals("wdj", AFSDK.getInstance().getValue("Sdk"));
        assertEquals("wdj01", AFSDK.getInstance().getValue("qdCode1"));
        assertEquals("wdj02", AFSDK.getInstance().getValue("qdCode2"));

        // Nothing is expected to answer on port 1, so the next login attempt must end with code
        // 1003.
        AFSDK.getInstance().setValue("Client_Url", "http://127.0.0.1:1");
        call("Fun_Login");
        waitFor(1003);
    }

    @Test
    public void checkSession() {
        login();
        call("Fun_CheckSession");
        waitFor(1006);
        // With the same unreachable address, the session check must give 1007 instead of 1006.
        AFSDK.getInstance().setValue("Client_Url", "http://127.0.0.1:1");
        call("Fun_CheckSession");
        waitFor(1007);
    }

    @Test
    public void switchAccountLogsInAgain() {
        login();
        String first = AFSDK.getInstance().getValue("Game_Sdk_Uid");
        messages.clear();
        call("Fun_SwitchAccount");
        waitFor(1002);
        assertFalse(first.equals(AFSDK.getInstance().getValue("Game_Sdk_Uid")));
    }

    @Test
    public void quitCancelledKeepsTheGame() {
        call("Fun_QuitDialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    private void charge(String cpid, String type) {
        setRole("勇士");
        AFSDK sdk = AFSDK.getInstance();
        sdk.setValue("Game_Charge_Money", "6");
        sdk.setValue("Game_Charge_Cpid", cpid);
        sdk.setValue("Game_Charge_Type", type);
        sdk.setValue("Game_signtype", "MD5");
        sdk.setValue("Game_sign", "sign");
        call("Fun_Charge");
    }

    @Test
    public void chargeReportsOnlyPaidOrders() throws Exception {
        login();
        Locale locale = Locale.getDefault();
        // A German default locale checks that the pay log still writes the amount with a point, as
        // amount=6.00.
        Locale.setDefault(Locale.GERMANY);
        try {
            charge("unpaid-1", "1");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("pay {accountId=" + AFSDK.getInstance().getValue("Game_Sdk_Uid") + ", amount=6.00, callbackInfo=unpaid-1, "
                + "cpOrderId=unpaid-1, notifyUrl=http://127.0.0.1:18080/pay_callback, sign=sign, signType=MD5} unpaid", lastUcLog());
        // The stub SDK's private paid flag is forced true so these charges succeed. It is reset in
        // finally, so later tests again see unpaid orders.
        Field paid = UCGameSdk.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(UCGameSdk.defaultSdk(), true);
        try {
            charge("paid-1", "1");
            charge("gift-1", "2");
        } finally {
            paid.setBoolean(UCGameSdk.defaultSdk(), false);
        }
        // Type 1 with money 6 must report coinNum 60 and money 600.0. Type 2 must report coinNum 1
        // and a goodsId built from the amount and its goods name.
        assertTrue(report("cpOrderId=paid-1").contains("goodsName=元宝&coinNum=60&money=600.0&goodsId=60元宝&cpOrderId=paid-1&result=paid-1"));
        assertTrue(report("cpOrderId=gift-1").contains("goodsName=活动礼包&coinNum=1&money=600.0&goodsId=6活动礼包"));
        assertEquals(0, count("unpaid-1"));
    }

    @Test
    public void roleCreateReportsAllButTheDefaultRole() {
        setRole("部队战士");
        call("Fun_OnRoleCreate");
        setRole("勇士");
        call("Fun_OnRoleCreate");
        // Only the second role is reported; the role created under the first name must send no
        // report.
        report("event=role&channelId=uc_luomadiguo&serverId=s3&serverName=三区&roleName=勇士&roleId=r77&roleLevel=12&vipLevel=2");
        assertEquals(0, count("roleName=部队战士"));
    }

    @Test
    public void levelUpAndEnterGameSubmitRoleDataReportsAndImei() {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setImei("350000000000077");
        setRole("进入者");
        call("Fun_OnRoleLevelUp");
        assertEquals("submitRoleData {roleCTime=1700000000, roleId=r77, roleLevel=12, roleName=进入者, zoneId=s3, zoneName=三区}",
                lastUcLog());
        // Cleared so the next check reads a line logged by entering the game, not the level-up
        // one.
        ShadowLog.clear();
        call("Fun_OnEnterGame");
        assertTrue(lastUcLog().startsWith("submitRoleData"));
        report("roleName=进入者");
        // Entering the game also sends a report with the IMEI set above, tied to the logged-in
        // account.
        assertTrue(report("imei=350000000000077").contains("accountId=" + AFSDK.getInstance().getValue("Game_Sdk_Uid")));
    }

    @Test
    public void whenDestroyedNoEventReachesTheGame() {
        call("Fun_Android_On_Destroy");
        messages.clear();
        call("Fun_Login");
        // About 1 s of idling and 20 ms sleeps gives any late event time to arrive before the
        // check that none did.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertTrue(messages.toString(), messages.isEmpty());
    }
}
