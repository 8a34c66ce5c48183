// Stand-in for the ad service's banner size (old AdMob SDK API).
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
