/*
 * UC settings; the tests supply them as extendInfo JSON such as
 * {cpId:101,gameId:202,landscape:true}.
 */
package com.belrevex.open.fastaccess.channel.impl.uc;

public class UCChannelInfo {

	public int cpId;
	public int gameId;
	public boolean landscape;
	public boolean debug;
	/**
	 * A Boolean rather than boolean, so it stays null when not given; the tests set false to
	 * switch role reports off.
	 */
	public Boolean openSendUserExtData;

	public int getCpId() {
		return cpId;
	}

	public int getGameId() {
		return gameId;
	}

	public boolean getLandscape() {
		return landscape;
	}

	public boolean isDebug() {
		return debug;
	}

	public Boolean getOpenSendUserExtData() {
		return openSendUserExtData;
	}
}
