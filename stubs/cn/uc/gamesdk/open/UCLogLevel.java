/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.uc.gamesdk.open;

public enum UCLogLevel {
	DEBUG
}
