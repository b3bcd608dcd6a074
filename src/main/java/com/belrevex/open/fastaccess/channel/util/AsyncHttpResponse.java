/*
 * Gets HttpTask's result: 1 with a non-empty body, otherwise 0.
 */
package com.belrevex.open.fastaccess.channel.util;

public interface AsyncHttpResponse {

	void getMsg(int success, String message);
}
