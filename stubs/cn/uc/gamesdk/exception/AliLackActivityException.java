/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.uc.gamesdk.exception;

/** initSdk got no Activity. */
public class AliLackActivityException extends Exception {
}
