/*
 * Null-or-empty check used on HTTP bodies and channel uids.
 */
package com.belrevex.open.fastaccess.channel.util;

public final class Strings {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
