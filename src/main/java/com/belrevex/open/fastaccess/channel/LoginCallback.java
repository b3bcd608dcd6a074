/*
 * Receives a logged-in user, a login failure message or a logout message.
 */
package com.belrevex.open.fastaccess.channel;

public interface LoginCallback {

	void onLoginSuccess(UserLoginResponse userLoginResponse);

	void onLoginFailed(String msg);

	void onLogout(String msg);
}
