package widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * A screen's background picture: the bitmap is scaled to cover the whole view, keeping its
 * aspect ratio, and cut where it overflows. Also draws the frame of the highlighted views.
 */
public class BackgroundDrawable extends Drawable {

	private final View view;
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Matrix matrix = new Matrix();

	/**
	 * @param view the view this drawable is the background of
	 * @param bitmap the picture
	 * @param style the page's background style; the picture is drawn the same way for every style
	 */
	public BackgroundDrawable(View view, BitmapDrawable bitmap, String style) {
		this.view = view;
		this.bitmap = bitmap.getBitmap();
	}

	@Override
	public void draw(Canvas canvas) {
		int width = getBounds().width();
		int height = getBounds().height();
		if (bitmap == null || width == 0 || height == 0) {
			return;
		}
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(getBounds().left + (width - bitmap.getWidth() * scale) / 2, getBounds().top + (height - bitmap.getHeight() * scale) / 2);
		canvas.save();
		canvas.clipRect(getBounds());
		canvas.drawBitmap(bitmap, matrix, paint);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		view.invalidate();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		view.invalidate();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Frames each view with a thin rounded border, so the values of a result screen stand out.
	 */
	public static void applyHighlight(List<View> views) {
		for (View v : views) {
			float density = v.getResources().getDisplayMetrics().density;
			GradientDrawable frame = new GradientDrawable();
			frame.setColor(Color.argb(24, 0, 0, 0));
			frame.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, v.getResources().getDisplayMetrics()));
			frame.setStroke(Math.max(1, Math.round(density)), Color.GRAY);
			v.setBackground(frame);
		}
	}
}
