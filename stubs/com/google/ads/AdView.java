// Stand-in for the AdMob ad kit's banner view: an ad service is not rebuilt here, so no ad is
// served and the banner stays empty at its size.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	private final AdSize size;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		this.size = size;
	}

	/**
	 * Asks for an ad; the stand-in serves none.
	 */
	public void a(AdRequest request) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = size.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : (int) (size.width * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (size.height * density), heightMeasureSpec));
	}
}
