/*
 * Plays the game's side against the bridge inside Robolectric and prints what comes back. It first
 * starts the stub server, builds an activity, grants the phone-state permission and sets known
 * device ids. It then initialises the AFSDK singleton with a callback that prints each message
 * code. Next it stores the role and charge values and calls the functions in a fixed order.
 * Finally it cancels the quit dialog, destroys the SDK and shows the update dialog for a decoded
 * update record.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.belvotia.DownLoad.UpDateDialog;
import com.belvotia.bean.LoadData;
import com.belvotia.biz.UtilBiz;
import com.zenvenor.library.AFSDK;

import gameserver.StubServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game's part: starts the bridge and calls each function as a game would, printing what comes back. */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    /**
     * How many toasts have been printed so far; run prints only when ShadowToast's total has grown
     * past it, so two toasts in one round print only the latest.
     */
    private int toasts;

    @Test
    public void play() throws Exception {
        // Sends android.util.Log output to stdout, so the bridge's and SDK's logs sit between the
        // printed lines.
        ShadowLog.stream = System.out;
        StubServer.start("UC", new File("target/stub-files"));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted before init so that getJurisdiction is true and the device reports that depend
        // on it can go out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Fixed ids, so the machine code and IMEI in the reports are known values.
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setImei("350000000000001");
        // Set before init, which is when the device ids are read and saved.
        System.setProperty("msa.oaid", "0a1b2c3d");
        AFSDK sdk = AFSDK.getInstance();
        // AFSDK.handleMessage ignores the returned boolean.
        sdk.init(game, msg -> {
            System.out.println("message " + msg.what);
            return true;
        });
        // With no function, run only pumps the looper, so init's messages and toasts arrive before
        // the first call.
        run(null);
        // Values the SDK functions read through getValue. The create date is in milliseconds;
        // SDKTest shows it submitted as seconds, for example 1700000000123 becoming 1700000000.
        String[][] values = {{"Game_Role_Name", "勇士"}, {"Game_Role_Identityid", "10086"}, {"Game_Role_Level", "1"},
                {"Game_Server_Id", "1"}, {"Game_Server_Name", "一区"}, {"Game_Role_Vip_Level", "0"},
                {"Game_Role_Create_Date", String.valueOf(System.currentTimeMillis())}, {"Game_Charge_Money", "6"},
                {"Game_Charge_Cpid", "order-1"}, {"Game_Charge_Type", "1"}, {"Game_signtype", "MD5"}, {"Game_sign", "0f3a"}};
        for (String[] value : values) {
            sdk.setValue(value[0], value[1]);
        }
        // Login comes first so Game_Sdk_Uid exists for the later calls. The quit dialog comes last
        // but one, and destroy runs only after the loop, because after it no events arrive.
        for (String fun : new String[] {"Fun_Login", "Fun_CheckSession", "Fun_OnRoleCreate", "Fun_OnEnterGame",
                "Fun_OnRoleLevelUp", "Fun_EnterUserCenter", "Fun_Charge", "Fun_SwitchAccount", "Fun_QuitDialog"}) {
            run(fun);
        }
        // Fun_QuitDialog shows an AlertDialog, which is fetched here as the most recent one.
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("quit dialog shown: " + quit.isShowing() + ", answered with cancel");
        // The negative button closes the dialog and leaves the game running.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        run("Fun_Android_On_Destroy");

        LoadData update = new UtilBiz().getLoadData("{\"data\":{\"game_id\":1001,\"updated\":1,\"screen\":\"landscape\","
                + "\"path\":\"http%3A%2F%2F127.0.0.1%3A18080%2Ffiles%2Fgame.apk\",\"create_time\":1765000000,\"version\":\"1.0.2\"}}");
        new UpDateDialog().show(game, update.getPath(), "game.apk", "发现新版本 " + update.getVersion());
        System.out.println("update dialog shown for " + update.getPath());
    }

    /** Calls fun, if any, then lets the main looper and the servers answer for a second, printing a new toast. */
    private void run(String fun) throws InterruptedException {
        if (fun != null) {
            System.out.println("call " + fun);
            AFSDK.getInstance().callFunction(fun);
        }
        // The loop makes 20 rounds of 50 ms, about one second. idle runs the tasks posted to the
        // main thread, and the sleep gives the server and HTTP threads time to answer and post
        // back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
