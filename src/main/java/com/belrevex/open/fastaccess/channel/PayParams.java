/*
 * Amount and the game's callback info handed to ChannelInterface.pay.
 */
package com.belrevex.open.fastaccess.channel;

public class PayParams {

	/** In cents. */
	public int amount;
	public String callbackInfo;

	public int getAmount() {
		return amount;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}
}
