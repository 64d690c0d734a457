// Stand-in for the Domob ad kit's banner view: an ad service is not rebuilt here, so no ad is
// served and the banner stays empty at its height.
package cn.domob.android.ads;

import android.content.Context;
import android.view.View;

public class DomobAdView extends View {

	int textColor;

	public DomobAdView(Context context) {
		super(context);
	}

	/**
	 * Sets the text colour of the ads.
	 */
	public void a(int color) {
		textColor = color;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (48 * getResources().getDisplayMetrics().density), heightMeasureSpec));
	}
}
