/*
 * Builds a UCChannelInterfaceImpl from the packageInfo JSON extra and starts it with itself as
 * every callback, so each channel answer becomes an info line under TAG that GameActivityTest
 * reads back. Each lifecycle override calls super first, then the channel.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.impl.uc.UCChannelInterfaceImpl;

/** The game's first Activity: it forwards its lifecycle to the channel and logs each callback. */
public class GameActivity extends Activity implements InitCallback, LoginCallback, PayCallback, ExitCallback {

	/**
	 * Shared with the test, which filters the log by this tag and a message prefix.
	 */
	static final String TAG = "GameActivity";
	/**
	 * Package-private so the tests can call login, pay and logout and read sessionId and
	 * userLoginResponse directly.
	 */
	UCChannelInterfaceImpl channel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The test's start helper puts the BuildPackageInfo JSON in this extra.
		String info = getIntent().getStringExtra("packageInfo");
		channel = new UCChannelInterfaceImpl(JSON.parseObject(info, BuildPackageInfo.class));
		// Called from onCreate, so the channel has its context and callbacks before onStart and
		// onResume are forwarded.
		channel.init(this, this, this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		channel.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		channel.onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		channel.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		channel.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		channel.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		channel.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		channel.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		channel.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onInitSuccess(String msg) {
		Log.i(TAG, "onInitSuccess " + msg);
	}

	@Override
	public void onInitFail(String msg) {
		Log.i(TAG, "onInitFail " + msg);
	}

	@Override
	public void onLoginSuccess(UserLoginResponse userLoginResponse) {
		// Logs the uid, which the test compares with the uid the server derived from the session
		// id.
		Log.i(TAG, "onLoginSuccess " + userLoginResponse.getChannelUid());
	}

	@Override
	public void onLoginFailed(String msg) {
		Log.i(TAG, "onLoginFailed " + msg);
	}

	@Override
	public void onLogout(String msg) {
		Log.i(TAG, "onLogout " + msg);
	}

	@Override
	public void onFail(String msg) {
		Log.i(TAG, "onFail " + msg);
	}

	@Override
	public void onExitSuccess(String msg) {
		Log.i(TAG, "onExitSuccess " + msg);
	}
}
