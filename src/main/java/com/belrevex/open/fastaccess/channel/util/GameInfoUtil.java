/*
 * Fetches a role's creation time from the open API's getCreateRoleTime.hl, keyed by the channel
 * uid and the ROLE_ID and ZONE_ID entries of the user data, and passes the callback the number the
 * answer body parses to.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;

import java.util.Map;

public final class GameInfoUtil {

	public interface CreateRoleTimeCallback {

		void onSuccess(long createRoleTime);

		void onFail(String msg);
	}

	/** Asks the open API when the user's role in the report's zone was created. */
	public static void getCreateRoleTime(Context context, BuildPackageInfo buildPackageInfo,
			UserLoginResponse userLoginResponse, Map<String, String> userExtData, final CreateRoleTimeCallback callback) {
		// userLoginResponse must already be set, since its uid is read here; every value is
		// Uri-encoded before it joins the query.
		String url = buildPackageInfo.getChargeOpenApiUrl() + "/getCreateRoleTime.hl?channelId="
				+ buildPackageInfo.getChannelInfo().getId() + "&uid=" + Uri.encode(userLoginResponse.getChannelUid())
				+ "&roleId=" + Uri.encode(userExtData.get("ROLE_ID")) + "&zoneId=" + Uri.encode(userExtData.get("ZONE_ID"));
		// The success flag is ignored and only the body counts: "12345" reaches onSuccess as
		// 12345, while an empty body or text fails parsing and reaches onFail with the body
		// appended. No retries are set, so there is one attempt.
		new HttpTask((Activity) context, (success, message) -> {
			try {
				callback.onSuccess(Long.parseLong(message));
			} catch (NumberFormatException e) {
				callback.onFail("getCreateRoleTime failed: " + message);
			}
		}).setUrl(url).execute();
	}
}
