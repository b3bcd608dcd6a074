/*
 * Keeps the per-channel state and makes the HTTP calls to the open API. init stores the context
 * and the game's callbacks, then hands over to the subclass's applicationInit. onResume replaces
 * the stored context. validateSid, sendInvokeChannelLogin and sendLoginCallback build URLs from
 * the package's open API base and channel id and send them through HttpTask, so the stored or
 * passed context must be an Activity. setUserExtData only forwards to the subclass hook
 * setUserExtData0.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.Strings;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * What every channel shares: the game's callbacks, the current context and the open API calls.
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {

	protected BuildPackageInfo buildPackageInfo;
	protected InitCallback initCallback;
	protected LoginCallback loginCallback;
	protected PayCallback payCallback;
	protected UserLoginResponse userLoginResponse;
	/**
	 * Must be set before validateSid, which appends it to the query as it stands.
	 */
	protected String sessionId;
	protected boolean serverPayCallbackFlag;

	private Context currentContext;
	private boolean init;
	private boolean complexServerPayCallback;

	public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
		this.buildPackageInfo = buildPackageInfo;
	}

	@Override
	public void init(Context context, final InitCallback initCallback, LoginCallback loginCallback,
			PayCallback payCallback) {
		this.currentContext = context;
		// The wrapper sets the flag isInit reads before the game hears of success, so the game may
		// already see isInit true in its handler; a failure leaves the flag false.
		this.initCallback = new InitCallback() {
			@Override
			public void onInitSuccess(String msg) {
				init = true;
				initCallback.onInitSuccess(msg);
			}
			@Override
			public void onInitFail(String msg) {
				initCallback.onInitFail(msg);
			}
		};
		this.loginCallback = loginCallback;
		this.payCallback = payCallback;
		// Called last, so the subclass finds the context and all three callbacks already stored.
		applicationInit(context);
	}

	public boolean isInit() {
		return init;
	}

	public Context getCurrentContext() {
		return currentContext;
	}

	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onRestart(Context context) {
	}

	@Override
	public void onResume(Context context) {
		// The latest context is the one report casts to an Activity for its HttpTask.
		currentContext = context;
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void setUserExtData(Context context, Map<String, String> userExtData) {
		setUserExtData0(context, userExtData);
	}

	protected abstract void setUserExtData0(Context context, Map<String, String> userExtData);

	/** Has the open API tell the user of sessionId, kept in userLoginResponse. */
	protected void validateSid(Context context, final ILoginResponse response) {
		// The success flag is ignored and the body decides: {"channelUid":"u1"} gives a user,
		// while a body that does not parse, or parses without a channel uid, goes to fail as it
		// came.
		new HttpTask((Activity) context, (success, message) -> {
			UserLoginResponse user = null;
			try {
				user = JSON.parseObject(message, UserLoginResponse.class);
			} catch (RuntimeException e) {
				// not a user: the message is passed on as the failure
			}
			if (user != null && !Strings.isNullOrEmpty(user.getChannelUid())) {
				// Stored before the response is told, so its handler can already read
				// userLoginResponse.
				userLoginResponse = user;
				response.success(user);
			} else {
				response.fail(message);
			}
		}).setUrl(openApiUrl("/validateSid.hl") + "&sid=" + sessionId).setRetryTimes(3).execute();
	}

	protected void sendInvokeChannelLogin() {
		report(openApiUrl("/invokeChannelLogin.hl"));
	}

	protected void sendLoginCallback(String msg) {
		// The message is URL-encoded as UTF-8, so "a b&c" travels as a+b%26c and cannot split the
		// query.
		report(openApiUrl("/loginCallback.hl") + "&msg=" + URLEncoder.encode(msg, StandardCharsets.UTF_8));
	}

	/** This channel keeps the game's callback info on the server (saveCallbackInfo.hl). */
	protected void useComplexServerPayCallback() {
		complexServerPayCallback = true;
	}

	protected String getCallBackInfo(String callbackInfo) {
		// Only after useComplexServerPayCallback is the info encoded, e.g. role=1&zone=2 becomes
		// role%3D1%26zone%3D2; otherwise it is returned unchanged.
		return complexServerPayCallback ? URLEncoder.encode(callbackInfo, StandardCharsets.UTF_8) : callbackInfo;
	}

	private String openApiUrl(String path) {
		return buildPackageInfo.getChargeOpenApiUrl() + path + "?channelId=" + buildPackageInfo.getChannelInfo().getId();
	}

	private void report(String url) {
		// The answer is discarded and no retries are set, so each report is one attempt.
		new HttpTask((Activity) currentContext, (success, message) -> {
		}).setUrl(url).execute();
	}
}
