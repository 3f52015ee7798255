package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the UC game SDK, a sign-in and billing service that is not rebuilt here. It checks
 * its calls and answers through the receivers' @Subscribe methods, posted on the main looper: init
 * 1 or 2, login 4 with a new sid, logout 13 or 14, exit 15 or 16 from a confirm dialog. Pay always
 * answers unpaid; no order event follows.
 */
public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk SDK = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inited;
    private boolean loggedIn;
    /** Billing answers unpaid; only a test sets this. */
    private boolean paid;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        ParamInfo info = (ParamInfo) params.get("gameParams");
        Log.i(TAG, "initSdk " + info);
        inited = info != null && info.getGameId() > 0;
        if (inited) {
            post(1, null);
        } else {
            post(2, "invalid gameId " + (info == null ? null : info.getGameId()));
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        // Sign-in succeeds at once with a random UUID as the sid and shows no sign-in screen,
        // unlike the UC SDK, which asks the user to sign in.
        loggedIn = true;
        post(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        post(loggedIn ? 13 : 14, null);
        loggedIn = false;
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        new AlertDialog.Builder(activity).setMessage("确定退出游戏?")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        post(15, "exit");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        post(16, "cancel");
                    }
                }).show();
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        check(activity);
        require(params, "amount", "notifyUrl", "cpOrderId", "accountId", "callbackInfo");
        // No payment page opens here, unlike the UC SDK, which shows its own billing screen; the
        // call only checks the parameters and logs them.
        Log.i(TAG, "pay " + params + (paid ? " paid" : " unpaid"));
        if (paid) {
            OrderInfo order = new OrderInfo();
            order.setOrderId((String) params.get("cpOrderId"));
            post(7, order);
        }
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
        Log.i(TAG, "submitRoleData " + params);
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (!inited) {
            throw new AliNotInitException();
        }
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private static void require(SDKParams params, String... names) {
        for (String name : names) {
            Object value = params.get(name);
            if (value == null || value.toString().isEmpty()) {
                throw new IllegalArgumentException(name + " is missing");
            }
        }
    }

    /** Calls each receiver's methods subscribed to the event, later on the main looper. */
    private void post(final int event, final Object data) {
        handler.post(new Runnable() {
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    for (Method method : receiver.getClass().getDeclaredMethods()) {
                        Subscribe subscribe = method.getAnnotation(Subscribe.class);
                        if (subscribe == null || subscribe.event() != event) {
                            continue;
                        }
                        try {
                            method.setAccessible(true);
                            if (method.getParameterTypes().length == 0) {
                                method.invoke(receiver);
                            } else {
                                method.invoke(receiver, data);
                            }
                        } catch (ReflectiveOperationException e) {
                            Log.e(TAG, "event " + event, e);
                        }
                    }
                }
            }
        });
    }
}
