/*
 * Connects a game to a UC game SDK through the shared channel interface. applicationInit reads
 * pull-up data from the launching intent, registers eventReceiver and starts SDK initialization.
 * The SDK then reports results to the annotated handlers in eventReceiver, which forward them to
 * initCallback, loginCallback, payCallback and exitCallback. Login success is checked with
 * validateSid before it is reported. Pay runs two chained HTTP requests, first saving callback
 * info and then fetching a signature, before the SDK pay call. When the activity is brought to the
 * front again, mRepeatCreate makes the lifecycle hooks only log and makes onDestroy skip
 * unregistering.
 */
package com.belrevex.open.fastaccess.channel.impl.uc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCLogLevel;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PayParams;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.GameInfoUtil;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UCChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface{

	/**
	 * Parsed from the channel's extend-info JSON in the constructor; supplies cpId, gameId,
	 * orientation, the debug flag and the switch for role-data reporting.
	 */
	private UCChannelInfo ucChannelInfo;
	/**
	 * Stored by exit() and read by onExitSucc; until exit() is called it is null, so an exit event
	 * is ignored.
	 */
	private ExitCallback exitCallback;
	/**
	 * Holds the launching intent's data string, or its "data" extra when that string is null or
	 * empty; passed to the SDK as "pullup_info".
	 */
	private String pullupInfo;
	private String TAG = "fastaccess_UC";
	
	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		/**
		 * sdk初始化成功回调
		 */
		@Subscribe(event = 1)
		private void onInitSucc() {
			// Casts the current context to Activity so the init result can be posted to the UI
			// thread before initCallback runs.
			Activity activity = (Activity)getCurrentContext();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtil.d(TAG, "ON_INIT_SUCC");
					initCallback.onInitSuccess("init success");
				}

			});
		}

		@Subscribe(event = 2)
		private void onInitFailed(final String desc) {
			Activity activity = (Activity)getCurrentContext();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					LogUtil.d(TAG, "ON_INIT_FAILED desc=" + desc);
					initCallback.onInitFail(desc);
				}

			});
		}

		/**
		 * sdk登录成功回调
		 * @param sid 会话id
		 */
		@Subscribe(event = 4)
		private void onLoginSucc(final String sid) {
			// 发送登录回调
			sendLoginCallback("success");
			// Login success is reported to loginCallback only after the session id passes
			// validateSid. The raw sid alone is never passed on.
			sessionId = sid;
			// The response handlers forward straight to loginCallback, so the game sees login
			// success only with the validated UserLoginResponse.
			validateSid(getCurrentContext(), new ILoginResponse(){
				@Override
				public void success(UserLoginResponse responseData) {
					loginCallback.onLoginSuccess(responseData);
				}

				@Override
				public void fail(String message) {
					loginCallback.onLoginFailed(message);
				}

			});

		}

		@Subscribe(event = 5)
		private void onLoginFailed(final String desc) {
			// The failure is also sent through sendLoginCallback, prefixed "msg:", before
			// loginCallback is notified on the UI thread.
			sendLoginCallback("msg:" + desc);
			Activity activity = (Activity)getCurrentContext();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.i(TAG, "aliuc login failed. message:" + desc);
					loginCallback.onLoginFailed(desc);
				}

			});

		}

		/**
		 * sdk注销成功回调
		 */
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			// The logout event can arrive when no login callback has been set, so the null check
			// avoids a crash.
			if(loginCallback != null){
				loginCallback.onLogout("");
			}
		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
		}

		/**
		 * 退出成功
		 */
		@Subscribe(event = 15)
		private void onExitSucc() {
			// Reached only after exit() has stored a callback; otherwise the event is dropped.
			if(exitCallback != null){
				exitCallback.onExitSuccess("");
			}
		}

		@Subscribe(event = 16)
		private void onExitCanceled() {
		}

		/**
		 * 支付回调
		 * @param orderInfo
		 */
		@Subscribe(event = 7)
		private void onPaySucc(final OrderInfo orderInfo) {
			// Only logs the order; payCallback is not told of success from here.
			if (orderInfo != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
				sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
				sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
				sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
				Log.e(TAG, "支付下单成功: callback orderInfo = " + sb);
			}
		}

		@Subscribe(event = 8)
		private void onPayUserExit(final OrderInfo orderInfo) {
			if (orderInfo != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
				sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
				sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
				sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
				Log.e(TAG, "支付界面关闭: callback orderInfo = " + sb);
			}
			//如果已经给过游戏支付回调就不再走失败回调
			if(serverPayCallbackFlag){
				// The flag is reset, so the next close of the pay screen reports failure unless
				// the flag is set again first.
				serverPayCallbackFlag = false;
				return;
			}
			// Closing the pay screen with the flag unset is reported as a failure with an empty
			// message.
			payCallback.onFail("");
		}

	};

	/**
	 * 是否已调用过 UC SDK 初始化
	 */
	private boolean isInvokeInit = false;
	
	/**
	 * Set only in applicationInit, when the launching intent carries
	 * FLAG_ACTIVITY_BROUGHT_TO_FRONT.
	 */
	public boolean mRepeatCreate = false;
	
	public UCChannelInterfaceImpl(BuildPackageInfo channelInfoArgs) {
		super(channelInfoArgs);
		ucChannelInfo = JSON.parseObject(channelInfoArgs.getChannelInfo().getExtendInfo(), UCChannelInfo.class);
	}

	@Override
	public void applicationInit(Context context) {
		// The context must be an Activity; its intent supplies both the flags and the pull-up
		// data.
		Activity activity = (Activity)context;
		Intent intent = activity.getIntent();
		pullupInfo = intent.getDataString();
		
		int intentflag = intent.getFlags();        
		// For a brought-to-front launch the activity is finished and SDK setup is skipped, so
		// isInvokeInit stays false and onResume will not try to initialize.
		if ((intentflag & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {     
			Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			mRepeatCreate = true;
			activity.finish();
			return;
		} else {
			if(Strings.isNullOrEmpty(pullupInfo)){
				pullupInfo = intent.getStringExtra("data");
			}

			// Runs before the receiver is registered and the SDK is started.
			useComplexServerPayCallback();
			//注册eventReceiver
			UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
			//UC初始化
			ucSdkInit(context);
			// Set even when ucSdkInit caught an exception, so onResume keeps retrying registration
			// and init while isInit() is false.
			isInvokeInit = true;
		}
	}
	
	@Override
	public void onStart(Context context){
		super.onStart(context);
		if (mRepeatCreate) { 
			Log.i(TAG, "onStart is repeat activity!");
		}
	}
	
	@Override
	public void onRestart(Context context){
		super.onRestart(context);
		if (mRepeatCreate) { 
			Log.i(TAG, "onRestart is repeat activity!");
		}
	}
	
	@Override
	public void onStop(Context context){
		super.onStop(context);
		if (mRepeatCreate) { 
			Log.i(TAG, "onStop is repeat activity!");
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mRepeatCreate) { 
			Log.i(TAG, "onNewIntent is repeat activity!");
		}
	}
	
	@Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(context, requestCode, resultCode, data);
        if (mRepeatCreate) { 
			Log.i(TAG, "onActivityResult is repeat activity!");
		}
    }
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);
		// Retries only for an instance that attempted init in applicationInit and is still not
		// initialized.
		if (isInvokeInit && !isInit()) {
			//注册eventReceiver
			UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
			//UC初始化
			ucSdkInit(context);
		}
		if (mRepeatCreate) {
			Log.i("onResume", "onResume is repeat activity!");
		}
    }
	
	@Override
	public void onPause(Context context) {
		super.onPause(context);
		if (mRepeatCreate) { 
			Log.i(TAG, "onPause is repeat activity!");
		}
    }
	
	private void ucSdkInit(final Context context){
		// 初始化 CP参数信息
		GameParamInfo gpi = new GameParamInfo();
		gpi.setCpId(ucChannelInfo.getCpId());
		gpi.setGameId(ucChannelInfo.getGameId());
		// The server id is always 0 at init.
		gpi.setServerId(0);
		gpi.setOrientation(ucChannelInfo.getLandscape()?UCOrientation.LANDSCAPE:UCOrientation.PORTRAIT);
		gpi.setEnablePayHistory(true);
		gpi.setEnableUserChange(false);
		SDKParams sdkParams = new SDKParams();
		// The SDK log level is always DEBUG; only debugMode comes from the channel config.
		sdkParams.put("logLevel", UCLogLevel.DEBUG);
		sdkParams.put("debugMode", ucChannelInfo.isDebug());
		sdkParams.put("gameParams", gpi);
		//游戏拉起时，传递的透传参数
		sdkParams.put("pullup_info", pullupInfo);
		//启动SDK，由此开始
		LogUtil.d(TAG,"ucSdkInit 1");
		try {
			// Only AliLackActivityException is reported to initCallback here; any other outcome
			// arrives later through onInitSucc or onInitFailed.
			UCGameSdk.defaultSdk().initSdk((Activity) context, sdkParams);
			LogUtil.d(TAG,"ucSdkInit 2");
		} catch (AliLackActivityException e) {
			Log.i(TAG, "aliuc init failed. message:" + e.getMessage());
			LogUtil.d(TAG,"ucSdkInit e");
			initCallback.onInitFail("aliuc init failed.");
		}
		LogUtil.d(TAG,"ucSdkInit 3");
	}

    /**
     * 登录
     * @param context activity级别的context
     * @param customParam 可以为空
     */
	@Override
	public void login(Context context, Object customParam) {
		// sendInvokeChannelLogin runs before the SDK call, whether or not that call succeeds.
		sendInvokeChannelLogin();
		
		//在onResume执行了init，所以这里不再做init检测
		try {
			// The login result arrives through onLoginSucc or onLoginFailed; this catch reports
			// only exceptions thrown by the call itself.
			UCGameSdk.defaultSdk().login((Activity) context, null);
		} catch (Exception e) {
			Log.e(TAG, "aliuc login failed", e);
			loginCallback.onLoginFailed(e.getMessage());
		}
	}

	/**
	 * 支付
	 * @param context activity级别的context
	 * @param payParams 参见 PayParams
	 * @param pCallback 未使用，结果通过 payCallback 回调
	 */
	@Override
	public void pay(final Context context, PayParams payParams, PayCallback pCallback) {
		// The id is "uc" plus a random UUID. The same value becomes cpOrderId and callbackInfo in
		// both requests and in the SDK pay parameters.
		final String orderId = "uc" + UUID.randomUUID().toString();
		String getCallBackInfoUrl = buildPackageInfo.getChargeOpenApiUrl() + "/saveCallbackInfo.hl";
		getCallBackInfoUrl = getCallBackInfoUrl + "?id=" + orderId + "&callbackInfo=" + getCallBackInfo(payParams.getCallbackInfo());
		// Converts cents to a two-decimal string, e.g. 650 → "6.50"; Locale.US keeps the decimal
		// separator a dot.
		final String uAmount = String.format(Locale.US, "%.2f",(double)payParams.getAmount()/100);
		// The channel uid is read from userLoginResponse, so that field must be set before pay is
		// called.
		final String uid = userLoginResponse.getChannelUid();
		Log.d(TAG, "uiduid:" + uid);
		new HttpTask((Activity)context, new AsyncHttpResponse() {
			@Override
			public void getMsg(int success, String message) {
				// The signature request runs only when the save request returns success code 1 and
				// the body "ok"; anything else shows a toast and reports failure.
				if (success == 1 && "ok".equals(message)) {
					// 回调信息保存成功后再获取签名
					new HttpTask((Activity)context, new AsyncHttpResponse() {
						@Override
						public void getMsg(int success, String message) {
							// Any non-empty response body is used as the MD5 signature; the
							// success code of this request is not checked.
							if(!Strings.isNullOrEmpty(message)){
								SDKParams params = new SDKParams();
								params.put("amount", uAmount);
								// 用户信息
								params.put("cpOrderId", orderId);
								params.put("accountId", uid);
								// 游戏信息
								params.put("callbackInfo", orderId);
								params.put("notifyUrl", buildPackageInfo.getNotifyUrl());
								// 签名相关
								params.put("signType", "MD5");
								params.put("sign", message);

								try {
									// The pay outcome then arrives through onPaySucc or
									// onPayUserExit; only an exception thrown here is reported
									// directly.
									UCGameSdk.defaultSdk().pay((Activity)context, params);
								} catch (Exception e) {
									payCallback.onFail("pay failed");
								}
							} else {
								payCallback.onFail("pay failed");
							}
						}
					}).setUrl(
							getUrl(uAmount, orderId, uid, orderId,
									buildPackageInfo.getNotifyUrl()))
							.setRetryTimes(3).execute();
				} else {
					Toast.makeText(context, "网络错误，请重试！", Toast.LENGTH_LONG).show();
					payCallback.onFail("pay failed");
				}
			}
		}).setUrl(getCallBackInfoUrl)
				.execute();
	}

	/**
	 * accountId and notifyUrl are Uri-encoded, while amount, orderId and callbackinfo are appended
	 * as they are: a formatted number and "uc" plus a UUID.
	 */
	private String getUrl(String amount, String orderId, String accountId,
			String callbackinfo, String ucnotify) {
		String getUrl = buildPackageInfo.getChargeOpenApiUrl() + "/getsign_uc.hl";
		getUrl = getUrl + "?amount=" + amount + "&cpOrderId=" + orderId
				+ "&accountId=" + Uri.encode(accountId) + "&callbackInfo=" + callbackinfo
				+ "&channelId=" + buildPackageInfo.getChannelInfo().getId() + "&notifyUrl=" + Uri.encode(ucnotify);
		return getUrl;
	}
	
	/**
	 * 登出
	 * @param context activity级别的context
	 * @param customParam 可以为空
	 */
	@Override
	public void logout(Context context, Object customParam) {
		try {
			// Exceptions are swallowed; the logout result is reported only through onLogoutSucc.
			UCGameSdk.defaultSdk().logout((Activity) context, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 退出游戏
	 * @param context activity级别的context
	 * @param customParam 可以为空
	 */
	@Override
	public void exit(Context context, Object customParam, ExitCallback iExitCallback) {
		// Stored before the SDK call so that onExitSucc can reach it.
		this.exitCallback = iExitCallback;
		try {
			UCGameSdk.defaultSdk().exit((Activity) context, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * @param context activity级别的context
	 */
	@Override
	public void onDestroy(Context context){
		super.onDestroy(context);
		// A repeat instance never registered the receiver, so unregistering is skipped.
		if (mRepeatCreate) {
			Log.i(TAG, "onDestroy is repeat activity!");
			return;
		}
		//注销eventReceiver
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
	}

	/**
	 * 客户端报送未关闭时，先获取创角时间再上报角色数据
	 */
	@Override
	protected void setUserExtData0(final Context context, final Map<String, String> userExtData) {
		// Reporting is off only when the setting is explicitly false; a missing (null) setting
		// leaves it on.
		if(ucChannelInfo.getOpenSendUserExtData() != null && !ucChannelInfo.getOpenSendUserExtData()){
			LogUtil.d("客户端报送已关闭");
			return;
		}
		// The create-role time is fetched asynchronously. On failure the message is only logged
		// and no role data is submitted.
		GameInfoUtil.getCreateRoleTime(context, buildPackageInfo,userLoginResponse, userExtData,new GameInfoUtil.CreateRoleTimeCallback() {
			
			@Override
			public void onSuccess(long createRoleTime) {
				setUserExtData_Real(context, userExtData, "" + createRoleTime);
			}
			
			@Override
			public void onFail(String msg) {
				LogUtil.d(msg);
			}
		});
	}
	
	private void setUserExtData_Real(Context context, Map<String, String> userExtData,String createRoleTime){

		try{
			String action = userExtData.get("ACTION");
			// Only ACTION values "1" and "2" are submitted; any other action is ignored without a
			// log.
			if("2".equals(action) || "1".equals(action)){
				SDKParams params = new SDKParams();
				String roleId = userExtData.get("ROLE_ID");
				String roleName = userExtData.get("ROLE_NAME");
				// A missing or non-numeric ROLE_LEVEL or createRoleTime throws here; the catch
				// below logs it and nothing is submitted.
				long roleLevel = Long.parseLong(userExtData.get("ROLE_LEVEL"));
				long roleCreateTime = Long.parseLong(createRoleTime);
				String zoneId = userExtData.get("ZONE_ID");
				String zoneName = userExtData.get("ZONE_NAME");
				
				// 角色ID
				params.put("roleId", roleId);
				// 角色名称
				params.put("roleName", roleName);
				// 角色等级
				params.put("roleLevel", roleLevel);
				//角色创建时间
				params.put("roleCTime", roleCreateTime);
				// 区服ID
				params.put("zoneId", zoneId);
				// 区服名称
				params.put("zoneName", zoneName);

				// Role id, name, level, create time and zone go to the SDK in a single SDKParams.
				UCGameSdk.defaultSdk().submitRoleData((Activity)context, params);

				Log.i(TAG, "action="+action+", SDKParams="+params.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, "aliuc setUserExtData error. message:" + e.getMessage());
		}
	}

}
