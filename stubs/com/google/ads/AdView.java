// Stand-in for the AdMob ad kit's banner view: an ad service is not rebuilt here, so no ad is served.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
	}

	/**
	 * Asks for an ad; the stand-in serves none and the view stays empty.
	 */
	public void a(AdRequest request) {
	}
}
