/*
 * Receives only payment failures; no success method is declared here.
 */
package com.belrevex.open.fastaccess.channel;

public interface PayCallback {

	void onFail(String msg);
}
