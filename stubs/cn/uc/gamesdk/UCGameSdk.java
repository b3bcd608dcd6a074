/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.uc.gamesdk;

import android.app.Activity;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Answers with events to the registered receivers. Nothing is ever paid. With logLevel DEBUG each
 * call is logged with its params.
 */
public class UCGameSdk {

	private static final UCGameSdk SDK = new UCGameSdk();

	private final Set<SDKEventReceiver> receivers = new LinkedHashSet<>();
	private boolean debug;
	private boolean initialized;
	private String sid;

	public static UCGameSdk defaultSdk() {
		return SDK;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		debug = params.get("logLevel") == UCLogLevel.DEBUG;
		log("initSdk", params);
		GameParamInfo gameParams = (GameParamInfo) params.get("gameParams");
		initialized = gameParams != null && gameParams.getGameId() != 0;
		sid = null;
		if (initialized) {
			send(1, null);
		} else {
			send(2, "game params without a game id");
		}
	}

	public void login(Activity activity, SDKParams params) {
		log("login", params);
		if (!initialized) {
			send(5, "the SDK is not initialised");
			return;
		}
		sid = UUID.randomUUID().toString();
		send(4, sid);
	}

	public void logout(Activity activity, SDKParams params) {
		log("logout", params);
		if (sid == null) {
			send(14, null);
			return;
		}
		sid = null;
		send(13, null);
	}

	public void exit(Activity activity, SDKParams params) {
		log("exit", params);
		send(15, null);
	}

	public void pay(Activity activity, SDKParams params) {
		log("pay", params);
		require(params, "amount", "cpOrderId", "accountId", "callbackInfo", "notifyUrl", "signType", "sign");
		send(8, new OrderInfo((String) params.get("cpOrderId"), Float.parseFloat((String) params.get("amount"))));
	}

	public void submitRoleData(Activity activity, SDKParams params) {
		log("submitRoleData", params);
		require(params, "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName");
	}

	private void log(String call, SDKParams params) {
		if (debug) {
			Log.d("UCGameSdk", call + " " + params);
		}
	}

	private static void require(SDKParams params, String... names) {
		for (String name : names) {
			if (params.get(name) == null) {
				throw new IllegalArgumentException(name + " is missing");
			}
		}
	}

	private void send(int event, Object arg) {
		for (SDKEventReceiver receiver : new ArrayList<>(receivers)) {
			for (Method method : receiver.getClass().getDeclaredMethods()) {
				Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe != null && subscribe.event() == event) {
					method.setAccessible(true);
					try {
						method.invoke(receiver, method.getParameterCount() == 0 ? new Object[0] : new Object[] {arg});
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
