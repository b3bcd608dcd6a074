/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.uc.gamesdk.even;

/**
 * Its {@link Subscribe} methods, private ones too, get the SDK's events.
 */
public abstract class SDKEventReceiver {
}
