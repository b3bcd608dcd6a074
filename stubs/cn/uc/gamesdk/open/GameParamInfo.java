/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.uc.gamesdk.open;

/** The stand-in keeps what it checks and logs: cp id, game id and orientation. */
public class GameParamInfo {

	private int cpId;
	private int gameId;
	private UCOrientation orientation;

	public int getGameId() {
		return gameId;
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setServerId(int serverId) {
	}

	public void setOrientation(UCOrientation orientation) {
		this.orientation = orientation;
	}

	public void setEnablePayHistory(boolean enablePayHistory) {
	}

	public void setEnableUserChange(boolean enableUserChange) {
	}

	@Override
	public String toString() {
		return "{cpId=" + cpId + ", gameId=" + gameId + ", orientation=" + orientation + "}";
	}
}
