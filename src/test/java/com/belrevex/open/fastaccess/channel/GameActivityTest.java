/*
 * Robolectric tests that run GameActivity through the UC channel against the UCGameSdk stub and a
 * local OpenApiServer, and check results in the Android log. Each test gets a fresh server. start
 * builds the packageInfo extra pointing at it and records every Activity so stopAll can destroy
 * the ones still alive. logs reads callbacks by tag and message prefix. await pumps the main
 * looper until HttpTask answers from background threads have run.
 */
package com.belrevex.open.fastaccess.channel;

import static com.belrevex.open.fastaccess.channel.GameActivity.TAG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;
import openapi.OpenApiServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	/**
	 * The tests that count UCGameSdk log lines use this, since the stub SDK logs calls only in
	 * debug mode; gameId is nonzero so init succeeds.
	 */
	private static final String GAME = "{cpId:101,gameId:202,landscape:true,debug:true}";
	/**
	 * Every controller started, so stopAll can destroy those a test left alive.
	 */
	private final List<ActivityController<GameActivity>> started = new ArrayList<>();
	private OpenApiServer server;

	@Before
	public void startServer() throws Exception {
		// A new server on a free port for each test, so recorded requests and stored data start
		// empty.
		server = new OpenApiServer();
	}

	@After
	public void stopAll() {
		started.stream().filter(c -> !c.get().isDestroyed()).forEach(ActivityController::destroy);
		// The server stops after the Activities, so no later request from them reaches a server of
		// another test.
		server.stop();
	}

	@Test
	public void initReachesGameOnceWithExtendAndPullUpInfo() {
		// The first Activity gets a VIEW intent with a data Uri; the extra pause and resume must
		// not bring a second init success.
		start(GAME, new Intent(Intent.ACTION_VIEW, Uri.parse("game://pull?from=ad")).putExtra("data", "x")).pause().resume();
		assertEquals(List.of("onInitSuccess init success"), logs(TAG, "onInit"));
		// A second Activity with only the data extra; its initSdk line is expected to carry that
		// extra as the pull-up info, while the first carried the Uri.
		start(GAME, new Intent().putExtra("data", "extra"));
		List<String> inits = logs("UCGameSdk", "initSdk");
		// landscape:true in GAME is expected to arrive as LANDSCAPE orientation.
		assertTrue(inits.get(0).contains("debugMode=true, gameParams={cpId=101, gameId=202, orientation=LANDSCAPE}"));
		assertTrue(inits.get(0).contains("pullup_info=game://pull?from=ad"));
		assertTrue(inits.get(1).contains("pullup_info=extra"));
	}

	@Test
	public void initWithoutGameIdFailsRetriesOnResumeAndLoginFails() {
		// Without a gameId the SDK fails init; the expected count of three follows from init being
		// retried on resume after a failure, the case this test covers.
		GameActivity game = start("{cpId:101}", new Intent()).pause().resume().get();
		assertEquals(Collections.nCopies(3, "onInitFail game params without a game id"), logs(TAG, "onInit"));
		game.channel.login(game, null);
		// Login before a successful init is expected to fail with the SDK's message.
		assertEquals(List.of("onLoginFailed the SDK is not initialised"), logs(TAG, "onLogin"));
	}

	@Test
	public void loginPassesValidatedUserAndLogoutNeedsLogin() throws Exception {
		GameActivity game = loggedIn(GAME);
		// uidOf derives the uid from the session id the same way the server answered validateSid,
		// so equality shows the validated user was stored.
		String uid = OpenApiServer.uidOf(game.channel.sessionId);
		assertEquals(uid, game.channel.userLoginResponse.getChannelUid());
		// Three requests are expected: invokeChannelLogin, validateSid and loginCallback; the
		// validateSid one holds a random sid, so only the other two are matched.
		await(() -> server.requests.size() == 3);
		assertTrue(server.requests.containsAll(List.of("/invokeChannelLogin.hl {channelId=7}",
				"/loginCallback.hl {channelId=7, msg=success}")));
		// The second logout has no session behind it; the final list allows just one onLogout, so
		// it must not reach the game.
		game.channel.logout(game, null);
		game.channel.logout(game, null);
		assertEquals(List.of("onLoginSuccess " + uid, "onLogout "), logs(TAG, "onLog"));
	}

	@Test
	public void loginFailsWhenServerIsUnreachable() throws Exception {
		// Stopping the server first makes every HttpTask attempt fail, so validateSid ends with an
		// empty body after its retries.
		server.stop();
		GameActivity game = start(GAME);
		game.channel.login(game, null);
		await(() -> !logs(TAG, "onLogin").isEmpty());
		// The empty body is expected to come through as the failure message.
		assertEquals(List.of("onLoginFailed "), logs(TAG, "onLogin"));
		// No user is stored when validation fails.
		assertNull(game.channel.userLoginResponse);
	}

	@Test
	public void exitAnswersAndOnlyFirstInstanceUnregistersReceiver() {
		ActivityController<GameActivity> first = start(GAME, new Intent());
		// A second launch brought to the front is expected to finish itself without a second
		// initSdk.
		ActivityController<GameActivity> repeat = start(GAME, new Intent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
		assertTrue(repeat.get().isFinishing());
		repeat.destroy();
		GameActivity game = first.get();
		// After exit and destroy, the direct SDK exit and login calls below would add callback
		// lines if the first Activity still received events; the final list rules that out.
		game.channel.exit(game, null, game);
		first.destroy();
		UCGameSdk.defaultSdk().exit(game, null);
		UCGameSdk.defaultSdk().login(game, null);
		assertEquals(1, logs("UCGameSdk", "initSdk").size());
		assertEquals(List.of("onInitSuccess init success", "onExitSuccess "), logs(TAG, "on"));
	}

	@Test
	public void paySavesCallbackInfoThenSignsAndEndsUnpaid() throws Exception {
		GameActivity game = loggedIn(GAME);
		// The stub SDK never pays, so this flow is expected to end in onFail.
		game.channel.pay(game, payParams(), game);
		await(() -> !logs(TAG, "onFail").isEmpty());
		// The server stored the callback info under an id, which is then expected as both
		// callbackInfo and cpOrderId of the SDK pay call.
		String id = server.callbackInfos.keySet().iterator().next();
		assertEquals("role=1&zone=2", server.callbackInfos.get(id));
		String uid = game.channel.userLoginResponse.getChannelUid();
		// Amount 1234 cents is expected as 12.34; the line is matched only up to notifyUrl=.
		String sent = "pay {accountId=" + uid + ", amount=12.34, callbackInfo=" + id + ", cpOrderId=" + id + ", notifyUrl=";
		assertEquals(1, logs("UCGameSdk", sent).size());
		assertEquals(List.of("onFail "), logs(TAG, "onFail"));
	}

	@Test
	public void payWithoutServerShowsNetworkErrorAndFails() throws Exception {
		GameActivity game = loggedIn(GAME);
		server.stop();
		game.channel.pay(game, payParams(), game);
		// await polls until the toast shows the expected network-error text; pay is expected to
		// fail before any SDK call.
		await(() -> "网络错误，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("onFail pay failed"), logs(TAG, "onFail"));
		assertTrue(logs("UCGameSdk", "pay").isEmpty());
	}

	@Test
	public void roleReportSubmitsActionsOneAndTwoWithServerCreateTime() throws Exception {
		GameActivity game = loggedIn(GAME);
		// Each of the four reports is expected to fetch the creation time; the two action-1
		// reports submit, action 3 does not, and action 2 with level twelve is expected to log one
		// setUserExtData error.
		report(game, "1", "12");
		report(game, "3", "12");
		report(game, "2", "twelve");
		report(game, "1", "12");
		await(() -> logs("HttpTask", server.url() + "/getCreateRoleTime").size() == 4);
		// Both action-1 reports use one server entry, since computeIfAbsent keeps the first time
		// for the same uid, zone and role.
		long time = server.roleTimes.values().iterator().next();
		String sent = "submitRoleData {roleCTime=" + time + ", roleId=r1, roleLevel=12, roleName=Hero, zoneId=z1, zoneName=Zone 1}";
		assertEquals(List.of(sent, sent), logs("UCGameSdk", "submitRoleData"));
		assertEquals(1, logs("fastaccess_UC", "aliuc setUserExtData error").size());
	}

	@Test
	public void roleReportSwitchedOffAsksNothing() throws Exception {
		// openSendUserExtData false is expected to stop reports before any request.
		GameActivity game = loggedIn("{cpId:101,gameId:202,openSendUserExtData:false}");
		report(game, "1", "12");
		// The only fastaccess log line expected is the switched-off notice.
		assertEquals(List.of("客户端报送已关闭"), logs("fastaccess", ""));
		assertTrue(server.roleTimes.isEmpty());
	}

	/**
	 * Puts channel 7 and open API and notify URLs on the local server around extendInfo, which is
	 * placed inside double quotes, so it must contain none; setup runs create, start and resume.
	 */
	private ActivityController<GameActivity> start(String extendInfo, Intent intent) {
		intent.putExtra("packageInfo", "{channelInfo:{id:'7',extendInfo:\"" + extendInfo + "\"},chargeOpenApiUrl:'"
				+ server.url() + "',notifyUrl:'" + server.url() + "/notify'}");
		started.add(Robolectric.buildActivity(GameActivity.class, intent).setup());
		return started.get(started.size() - 1);
	}

	private GameActivity start(String extendInfo) {
		return start(extendInfo, new Intent()).get();
	}

	/**
	 * Waits for onLoginSuccess, which needs the full validateSid round trip.
	 */
	private GameActivity loggedIn(String extendInfo) throws InterruptedException {
		GameActivity game = start(extendInfo);
		game.channel.login(game, null);
		await(() -> !logs(TAG, "onLoginSuccess").isEmpty());
		return game;
	}

	private static PayParams payParams() {
		PayParams payParams = new PayParams();
		payParams.amount = 1234;
		payParams.callbackInfo = "role=1&zone=2";
		return payParams;
	}

	private static void report(GameActivity game, String action, String level) {
		game.channel.setUserExtData(game, Map.of("ACTION", action, "ROLE_ID", "r1", "ROLE_NAME", "Hero",
				"ROLE_LEVEL", level, "ZONE_ID", "z1", "ZONE_NAME", "Zone 1"));
	}

	/**
	 * Matches the exact tag and a message prefix; an empty prefix keeps every line of the tag.
	 */
	private static List<String> logs(String tag, String prefix) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).filter(msg -> msg.startsWith(prefix))
				.collect(Collectors.toList());
	}

	/**
	 * Up to 500 rounds of 20 ms, about 10 s; each round runs queued main-looper tasks such as
	 * HttpTask's runOnUiThread answers, and the test fails if the condition never held.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}
}
