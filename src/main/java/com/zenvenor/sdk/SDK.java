/*
 * Connects a game host, reached through AFSDK, to the UC game SDK: it reads configuration and role
 * values from AFSDK, drives login, payment, role reporting and exit through UCGameSdk, and reports
 * outcomes back by sending numeric messages through AFSDK. androidOnCreate has to run before the
 * SDK_ methods, because it captures the context they cast to Activity and runs doInit, which
 * starts the UC SDK and registers the receiver. The receiver's callbacks chain the login flow: a
 * login event stores the sid, tryEnterGame exchanges it over HTTP for an account id, and
 * SDK_ChargeCoin later sends that id with payments. All state lives in static fields shared by
 * these methods.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.HttpUtil;
import com.zenvenor.library.MobileInfo;
import com.belvotia.msa.MsaIdHelper;
import com.belvotia.util.OperateReport;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qt.ld.LediDialogd;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class SDK
{
  /**
   * Assigned only in androidOnCreate. Every later cast to Activity depends on this, so it must
   * hold an Activity or those casts throw ClassCastException.
   */
  private static Context mContext = null;
  private static final int SHOW_FLOAT = 1000;
  private static final int HIDE_FLOAT = 1001;
  /**
   * Set to true by sendMachineCode when AFSDK grants it, and never reset in this class.
   */
  public static boolean isGetJurisdiction = false;
  /**
   * Written by the receiver when a login succeeds, then read by tryEnterGame and SDK_CheckSession.
   * It stays null until the first successful login.
   */
  private static String mSid = null;
  /**
   * Filled from the server response in tryEnterGame. SDK_ChargeCoin sends it as accountId, so it
   * is null until a login has been resolved.
   */
  private static String mAccountId = null;
  /**
   * Filled by doInit from the launch intent's data string, or from its "data" extra when that
   * string is empty.
   */
  private static String pullupInfo;

  private static Handler handler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message msg) {
      switch (msg.what)
      {
      default:
        msg.getData();
      }
    }
  };

  /**
   * The order matters: the context is captured first, because doInit casts it to Activity.
   */
  public static void androidOnCreate()
  {
    Log.e("Cocos2dx", "!!! androidOnCreate");
    mContext = AFSDK.getInstance().getContext();
    AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");
    doInit();
  }

  /**
   * Undoes the registration at the end of doInit. Once receiver is null, no further UC events
   * reach this class.
   */
  public static void androidOnDestroy() {
    UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
    receiver = null;
  }

  /**
   * Registers nine name pairs with AFSDK. It does not touch mContext, so it does not depend on
   * androidOnCreate having run.
   */
  public static void globalInit()
  {
    Log.d("Cocos2dx", "!!! globalInit");
    AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
    AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
    AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
    AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
    AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
    AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
    AFSDK.getInstance().registerFunction("Fun_OnRoleCreate", "SDK_OnRoleCreate");
    AFSDK.getInstance().registerFunction("Fun_OnRoleLevelUp", "SDK_OnRoleLevelUp");
    AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_OnEnterGame");
  }

  private static void doInit() {
    // Fetches the channel info on its own thread, so doInit goes on to the UC setup without
    // waiting for it.
    new Thread(new Runnable()
    {
      public void run() {
        OperateReport.getChannelInfo(SDK.mContext);
      }
    }).start();
    init44755Sdk();
    sendMachineCode();
    // Parsed at the ParamInfo step with Integer.parseInt. A missing or non-numeric value throws
    // NumberFormatException and stops doInit before initSdk and the receiver registration.
    String gameId = AFSDK.getInstance().getValue("Custom_Gameid");

    Intent intent = ((Activity)mContext).getIntent();
    pullupInfo = intent.getDataString();
    if (TextUtils.isEmpty(pullupInfo)) {
        pullupInfo = intent.getStringExtra("data");
    }
    
    ParamInfo paramInfo = new ParamInfo();

    paramInfo.setGameId(Integer.parseInt(gameId));
    // The check is exact and case-sensitive: any value other than "portrait" selects landscape.
    if (AFSDK.getInstance().getValue("Custom_Orientation").equals("portrait")) {
      paramInfo.setOrientation(UCOrientation.PORTRAIT);
    } else {
      paramInfo.setOrientation(UCOrientation.LANDSCAPE);
    }
    paramInfo.setEnablePayHistory(true);
    paramInfo.setEnableUserChange(true);

    SDKParams sdkParams = new SDKParams();
    sdkParams.put("gameParams", paramInfo);
    // A missing-activity failure is only logged, and the receiver is still registered below.
    try
    {
      UCGameSdk.defaultSdk().initSdk((Activity)mContext, sdkParams);
    }
    catch (AliLackActivityException e) {
      e.printStackTrace();
    }
    UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
  }

  /**
   * Called from doInit before the UC SDK is set up. It initializes MsaIdHelper with the activity,
   * then passes the Game_ID and Channel_ID values to LediDialogd.quick.
   */
  public static void init44755Sdk()
  {
    MsaIdHelper.getInstance().init((Activity)mContext);
    String gameid = AFSDK.getInstance().getValue("Game_ID");
    String qid = AFSDK.getInstance().getValue("Channel_ID");
    LediDialogd.quick((Activity)mContext, gameid, qid);
  }

  /**
   * Sends the machine code only when AFSDK.getJurisdiction() returns true, and records that in
   * isGetJurisdiction.
   */
  public static void sendMachineCode()
  {
    if (AFSDK.getJurisdiction()) {
      isGetJurisdiction = true;
      MobileInfo.sendMachineCode();
    }
  }

  /**
   * Used by SDK_OnEnterGame and SDK_OnRoleCreate. When the role name equals the fixed string
   * below, nothing is reported.
   */
  private static void sendRoleInfo()
  {
    String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
    if (roleName.equals("部队战士")) {
      return;
    }
    String roleId = AFSDK.getInstance().getValue("Game_Role_Identityid");
    String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level");
    String sid = AFSDK.getInstance().getValue("Game_Server_Id");
    String sName = AFSDK.getInstance().getValue("Game_Server_Name");
    String vip = AFSDK.getInstance().getValue("Game_Role_Vip_Level");
    String createTime = AFSDK.getInstance().getValue("Game_Role_Create_Date");
    OperateReport.roleInfo1((Activity)mContext, sid, sName, roleName, roleId, roleLevel, vip, createTime);
  }

  /**
   * Called by the receiver's event 7 handler, with the order id as result. It reports the payment
   * once the order has been created.
   */
  private static void sendPayInfo(String result)
  {
    String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
    // Integer.parseInt requires a whole-number money value. A decimal such as "6.5" throws
    // NumberFormatException.
    int charge_money = Integer.parseInt(AFSDK.getInstance().getValue("Game_Charge_Money"));
    String roleId = AFSDK.getInstance().getValue("Game_Role_Identityid");
    String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
    String sid = AFSDK.getInstance().getValue("Game_Server_Id");
    String sName = AFSDK.getInstance().getValue("Game_Server_Name");

    String goodsName = AFSDK.getInstance().getValue("Game_Money_Name");
    String rate_str = AFSDK.getInstance().getValue("Rate");
    // Truncates toward zero. For example, Rate "10" and money 6 give 60 coins and goodsId "60"
    // plus the goods name.
    int coinNum = (int)(Float.parseFloat(rate_str) * charge_money);
    String goodsId = coinNum + goodsName;

    // Charge type "2" reports a gift pack of 1 coin, with goodsId built from the money instead of
    // the coins.
    if (AFSDK.getInstance().getValue("Game_Charge_Type").equals("2"))
    {
      goodsName = "活动礼包";
      coinNum = 1;
      goodsId = charge_money + goodsName;
    }

    // The amount is sent as money times 100, so 6 becomes 600.0. cpid fills two argument
    // positions.
    OperateReport.Payment((Activity)mContext, sid, sName, roleName, roleId, cpid, goodsName, coinNum, Double.valueOf(charge_money * 100), goodsId, cpid, result);
  }

  /**
   * Passes null as the second argument. The result comes back through the receiver, where event 4
   * continues into tryEnterGame.
   */
  public static void SDK_Login()
  {
    try
    {
      UCGameSdk.defaultSdk().login((Activity)mContext, null);
    }
    catch (AliLackActivityException e)
    {
      e.printStackTrace();
    }
    catch (AliNotInitException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Appends "/get_sid" to Client_Url, whereas SDK_CheckSession queries Client_Url unchanged.
   */
  private static void tryEnterGame() {
    String url = AFSDK.getInstance().getValue("Client_Url") + "/get_sid";
    RequestParams params = new RequestParams();
    params.put("operation", "GET_SID");
    params.put("sid", mSid);

    HttpUtil.get(url, params, new JsonHttpResponseHandler()
    {
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        boolean isOK = false;
        try {
          // Success needs status 1 and a data object holding accountId and creator. A missing key
          // throws a JSONException, which is caught here and ends in message 1003.
          int status = response.getInt("status");
          if (status == 1) {
            JSONObject userInfo = response.getJSONObject("data");
            SDK.mAccountId = userInfo.getString("accountId");
            String creator = userInfo.getString("creator");
            isOK = true;

            AFSDK.getInstance().setValue("Game_Sdk_Uid", SDK.mAccountId);
            OperateReport.dologin((Activity)SDK.mContext, SDK.mAccountId, "");

            // Creator "WDJ" copies the wdj-prefixed config values into Sdk, qdCode1 and qdCode2.
            // Any other creator copies the uc-prefixed ones.
            if (creator.equals("WDJ")) {
              AFSDK.getInstance().setValue("Sdk", AFSDK.getInstance().getValue("wdjSdk"));
              AFSDK.getInstance().setValue("qdCode1", AFSDK.getInstance().getValue("wdjQdCode1"));
              AFSDK.getInstance().setValue("qdCode2", AFSDK.getInstance().getValue("wdjQdCode2"));
            }
            else
            {
              AFSDK.getInstance().setValue("Sdk", AFSDK.getInstance().getValue("ucSdk"));
              AFSDK.getInstance().setValue("qdCode1", AFSDK.getInstance().getValue("ucQdCode1"));
              AFSDK.getInstance().setValue("qdCode2", AFSDK.getInstance().getValue("ucQdCode2"));
            }

            // Sent only after the account id and the three config values have been stored.
            AFSDK.getInstance().sendEmptyMessage(1002);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (!isOK)
          AFSDK.getInstance().sendEmptyMessage(1003);
      }

      // An HTTP-level failure is reported with the same 1003 as a rejected response.
      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
      {
        Log.d("Cocos2dx", "!!! onFailure response = " + errorResponse);
        AFSDK.getInstance().sendEmptyMessage(1003);
      }
    });
  }

  /**
   * Runs in a fixed order. If submitExtendData throws a NumberFormatException while parsing,
   * sendRoleInfo and sendImei are skipped.
   */
  public static void SDK_OnEnterGame()
  {
    submitExtendData();
    sendRoleInfo();

    AFSDK.getInstance().sendImei();
  }

  /**
   * Sends the same GET_SID query as tryEnterGame, but without storing anything. It sends 1006 when
   * status is 1 and accountId is readable, and 1007 in every other case, including HTTP failure.
   */
  public static void SDK_CheckSession() {
    String url = AFSDK.getInstance().getValue("Client_Url");
    RequestParams params = new RequestParams();
    params.put("operation", "GET_SID");
    params.put("sid", mSid);

    HttpUtil.get(url, params, new JsonHttpResponseHandler()
    {
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        boolean isOK = false;
        try {
          int status = response.getInt("status");
          if (status == 1) {
            JSONObject userInfo = response.getJSONObject("data");
            // The value is discarded. The call stays because it throws when accountId is missing,
            // which makes the check fail.
            userInfo.getString("accountId");
            isOK = true;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        if (!isOK)
          AFSDK.getInstance().sendEmptyMessage(1007);
        else
          AFSDK.getInstance().sendEmptyMessage(1006);
      }

      public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        AFSDK.getInstance().sendEmptyMessage(1007);
      }
    });
  }

  /**
   * Only logs out. The receiver's event 13 handler calls SDK_Login, so a successful logout leads
   * straight into a new login.
   */
  public static void SDK_SwitchAccount() {
    try {
      UCGameSdk.defaultSdk().logout((Activity)mContext, null);
    }
    catch (AliLackActivityException e) {
      e.printStackTrace();
    }
    catch (AliNotInitException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The process is ended by the event 15 handler, not here.
   */
  public static void SDK_QuitDialog() {
    try {
      UCGameSdk.defaultSdk().exit((Activity)mContext, null);
    }
    catch (AliLackActivityException e) {
      e.printStackTrace();
    }
    catch (AliNotInitException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only shows a toast and makes no SDK call.
   */
  public static void SDK_EnterUserCenter() {
    AFSDK.getInstance().ToastMessage("请通过悬浮窗进行操作");
  }

  /**
   * cpid serves as both callbackInfo and cpOrderId. Order creation is reported back through
   * receiver event 7, which calls sendPayInfo.
   */
  public static void SDK_ChargeCoin()
  {
    String pay_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
    int pay_money = Integer.parseInt(pay_money_str);
    // Formats the integer money with two decimals and a point, so 6 becomes "6.00" in any locale.
    String amount_str = String.format(Locale.US, "%.2f", pay_money / 1.0F);
    String notifyUrl = AFSDK.getInstance().getValue("Pay_Callback_Url");

    String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
    String signType = AFSDK.getInstance().getValue("Game_signtype");
    String sign = AFSDK.getInstance().getValue("Game_sign");

    SDKParams sdkParams = new SDKParams();
    sdkParams.put("callbackInfo", cpid);
    sdkParams.put("notifyUrl", notifyUrl);
    sdkParams.put("amount", amount_str);
    sdkParams.put("cpOrderId", cpid);
    // Null if tryEnterGame has not yet stored an account id.
    sdkParams.put("accountId", mAccountId);
    sdkParams.put("signType", signType);
    sdkParams.put("sign", sign);

    // Failures are only logged, and no message is sent back to AFSDK.
    try
    {
      UCGameSdk.defaultSdk().pay((Activity)mContext, sdkParams);
    } catch (IllegalArgumentException e) {
      System.err.print("!!!IllegalArgumentException" + e.toString());
      e.printStackTrace();
    } catch (AliLackActivityException e) {
      System.err.print("!!!AliLackActivityException" + e.toString());
      e.printStackTrace();
    } catch (AliNotInitException e) {
      System.err.print("!!!AliNotInitException" + e.toString());
      e.printStackTrace();
    }
  }

  /**
   * Resubmits the role data through submitExtendData. It does not call sendRoleInfo.
   */
  public static void SDK_OnRoleLevelUp()
  {
    submitExtendData();
  }

  public static void SDK_OnRoleCreate()
  {
    sendRoleInfo();
  }

  /**
   * The create date is divided by 1000 with integer division, so 1234567 becomes 1234. Both parses
   * sit outside the try, so a non-numeric level or date throws out of this method.
   */
  private static void submitExtendData() {
    long roleLevelM = Long.parseLong(AFSDK.getInstance().getValue("Game_Role_Level"));
    long roleCTimeM = Long.parseLong(AFSDK.getInstance().getValue("Game_Role_Create_Date")) / 1000L;
    String roleId = AFSDK.getInstance().getValue("Game_Role_Identityid");
    String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
    String zoneId = AFSDK.getInstance().getValue("Game_Server_Id");
    String zoneName = AFSDK.getInstance().getValue("Game_Server_Name");
    SDKParams params = new SDKParams();
    params.put("roleId", roleId);
    params.put("roleName", roleName);
    params.put("roleLevel", roleLevelM);
    params.put("roleCTime", roleCTimeM);
    params.put("zoneId", zoneId);
    params.put("zoneName", zoneName);
    try
    {
      UCGameSdk.defaultSdk().submitRoleData((Activity)mContext, params);
    } catch (IllegalArgumentException e) {
      System.err.println("!!!IllegalArgumentException=" + e.toString());
      e.printStackTrace();
    } catch (AliNotInitException e) {
      System.err.println("!!!AliNotInitException=" + e.toString());
      e.printStackTrace();
    } catch (AliLackActivityException e) {
      System.err.println("!!!AliLackActivityException=" + e.toString());
      e.printStackTrace();
    }
  }

  private static SDKEventReceiver receiver = new SDKEventReceiver()
  {
    @Subscribe(event = 1)
    private void onInitSucc() {
      AFSDK.getInstance().sendEmptyMessage(1000);
    }

    @Subscribe(event = 2)
    private void onInitFailed(String data) {
      System.out.println("!!!onInitFailed=" + data);

      AFSDK.getInstance().ToastMessage("初始化失败: " + data);
      AFSDK.getInstance().sendEmptyMessage(1001);
    }

    // Stores the sid before calling tryEnterGame, because tryEnterGame reads it from mSid.
    @Subscribe(event = 4)
    private void onLoginSucc(String sid) {
      SDK.mSid = sid;
      SDK.tryEnterGame();
    }

    @Subscribe(event = 5)
    private void onLoginFailed(String data) {
    }

    @Subscribe(event = 13)
    private void onLogoutSucc() {
      SDK.SDK_Login();
    }

    @Subscribe(event = 14)
    private void onLogoutFailed()
    {
    }

    // Finishes the activity, then System.exit(0) ends the whole process at once.
    @Subscribe(event = 15)
    private void onExit(String data) {
      Activity activity = (Activity)SDK.mContext;
      activity.finish();
      System.exit(0);
    }

    @Subscribe(event = 16)
    private void onExitCanceled(String data)
    {
    }

    // Passes the order id as the result to sendPayInfo.
    @Subscribe(event = 7)
    private void onCreateOrderSucc(OrderInfo orderinfo)
    {
      SDK.sendPayInfo(orderinfo.getOrderId());
    }
  };
}
