/*
 * Package settings parsed from JSON: the channel's id and extendInfo, the open API base URL that
 * request paths are appended to, and a notify URL.
 */
package com.belrevex.open.fastaccess.channel;

public class BuildPackageInfo {

	public ChannelInfo channelInfo;
	public String chargeOpenApiUrl;
	public String notifyUrl;

	public ChannelInfo getChannelInfo() {
		return channelInfo;
	}

	public String getChargeOpenApiUrl() {
		return chargeOpenApiUrl;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public static class ChannelInfo {

		public String id;
		public String extendInfo;

		public String getId() {
			return id;
		}

		public String getExtendInfo() {
			return extendInfo;
		}
	}
}
