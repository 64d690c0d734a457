/*
 * Encodes a solid blue 30 by 20 bitmap as PNG, hands the bytes to d through a(...), and waits on
 * view.a before measuring. The test expects the view to measure exactly 30 by 20 with unspecified
 * specs and to draw the picture from its top-left corner.
 */
package cn.domob.android.ads.b;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View.MeasureSpec;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureViewTest {

	@Test
	public void measuresAndDrawsTheGivenPicture() throws Exception {
		// PNG is lossless and ignores the quality argument, so every decoded pixel stays exactly
		// blue.
		Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);

		d view = new d(RuntimeEnvironment.getApplication());
		view.a(png.toByteArray());
		view.a.join();
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		assertEquals(30, view.getMeasuredWidth());
		assertEquals(20, view.getMeasuredHeight());

		Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		// (29, 19) is the last pixel inside the 30 by 20 picture; (35, 35) lies outside it and
		// keeps the 0 of a fresh, fully transparent bitmap.
		assertEquals(Color.BLUE, screen.getPixel(29, 19));
		assertEquals(0, screen.getPixel(35, 35));
	}
}
