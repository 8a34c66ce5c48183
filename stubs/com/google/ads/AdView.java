// Stand-in for the ad service's banner view (old AdMob SDK API): a plain empty view that loads
// and shows nothing. It takes the banner's place in the layout so the game's layout code runs.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

	/**
	 * The size and ad unit id are ignored, while the SDK's view uses them to request its banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
