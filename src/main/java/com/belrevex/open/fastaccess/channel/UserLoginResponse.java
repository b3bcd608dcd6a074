/*
 * User parsed from the validateSid answer; a non-empty channel uid marks success.
 */
package com.belrevex.open.fastaccess.channel;

public class UserLoginResponse {

	public String channelUid;

	public String getChannelUid() {
		return channelUid;
	}
}
