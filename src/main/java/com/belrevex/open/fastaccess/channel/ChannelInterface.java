/*
 * Lists the calls a game makes on a channel: init with three callbacks, applicationInit, lifecycle
 * forwards, login, pay, logout, exit and setUserExtData. GameActivity forwards each lifecycle
 * event; AbstractChannelInterfaceImpl gives empty bodies to most lifecycle methods and leaves
 * login, pay, logout, exit and applicationInit to each channel.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/** What the game calls on a channel. */
public interface ChannelInterface {

	void init(Context context, InitCallback initCallback, LoginCallback loginCallback, PayCallback payCallback);
	void applicationInit(Context context);
	void onStart(Context context);
	void onRestart(Context context);
	void onResume(Context context);
	void onPause(Context context);
	void onStop(Context context);
	void onDestroy(Context context);
	void onNewIntent(Intent intent);
	void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
	void login(Context context, Object customParam);
	void pay(Context context, PayParams payParams, PayCallback payCallback);
	void logout(Context context, Object customParam);
	void exit(Context context, Object customParam, ExitCallback exitCallback);
	void setUserExtData(Context context, Map<String, String> userExtData);
}
