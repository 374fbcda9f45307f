package app.ui;

import strings.StringTable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.truist.authenticator.R;
import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;

import crypto.CryptoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import items.ProgressData;

import registry.RgbColor;

import listeners.LayoutConstants;

import widgets.BackgroundDrawable;
import widgets.LayoutBuilder;
import widgets.ViewStyler;

/**
 * Cette classe a pour charge de gérer la création des LinearLayout de l'application
 *
 */
public class LayoutFactory implements LayoutConstants {

	/**
	 * Convertit une couleur de type RGB en hexadecimal code color
	 * 
	 * @param red Code RGB de la couleur rouge
	 * @param green Code RGB de la couleur vert
	 * @param blue Code RGB de la couleur bleu
	 * @return Couleur en format hexadecimal
	 */
	public static String toHexColor(int red, int green, int blue) {
		// Each value should be 0 to 255. Larger values give more than two hex digits and negatives
		// give eight. Example: (10, 200, 5) gives "a", "c8", "5", and the one-digit parts get the
		// entry 4804 prefix.
		String redStr = Integer.toHexString(red);
		String greenStr = Integer.toHexString(green);
		String blueStr = Integer.toHexString(blue);
		if (redStr.length() == 1)
			redStr = StringTable.get(4804) + redStr;
		if (greenStr.length() == 1)
			greenStr = StringTable.get(4804) + greenStr;
		if (blueStr.length() == 1)
			blueStr = StringTable.get(4804) + blueStr;
		// setupProgressBar passes this to Color.parseColor, which throws IllegalArgumentException
		// on a string it cannot parse.
		return StringTable.get(4805) + redStr + greenStr + blueStr;
	}

	/**
	 * Méthode de création d'un nouveau layout
	 * 
	 * @param body Layoutte où sera insérer le nouveau layout
	 * @param imageName Nom du l'image
	 * @param color Background de la page
	 * @param style Style de la page
	 * @param centered Données du layout s'il est centrées
	 * @param isViewPager Données du layout s'il est d'un ViewPager
	 * @return Layout créé
	 * @throws ControllerException Lever d'une exception el cas d'erreur
	 */
	@SuppressLint("NewApi")
	public static LinearLayout createLayout(ViewGroup body, String imageName,
			RgbColor color, String style, boolean centered, boolean isViewPager)
			throws ControllerException {
        Activity ctx = DPMobileApplication.getCurrentActivity();

		final ScrollView scrollView = new ScrollView(ctx);
		if (isViewPager) {
			scrollView.setLayoutParams(FULL_LAYOUT_PARAMS);
		}

		LinearLayout layoutMain = new LinearLayout(ctx);
		layoutMain.setOrientation(LinearLayout.VERTICAL);
		layoutMain.setLayoutParams(FULL_LAYOUT_PARAMS);

		// With an image, the returned layout sits in scrollView, inside subMain, inside
		// wrapperLayout. Only wrapperLayout is added to body.
		if (imageName != null) {
			BitmapDrawable bitmap = loadBitmap(imageName);
			LinearLayout subMain = new LinearLayout(ctx);
			subMain.setOrientation(LinearLayout.VERTICAL);
			subMain.setLayoutParams(FULL_LAYOUT_PARAMS);
			if (centered) {
				subMain.setGravity(Gravity.CENTER_VERTICAL);
				if (isViewPager)
					subMain.setGravity(Gravity.FILL_VERTICAL);
			}

			LinearLayout wrapperLayout = new LinearLayout(ctx);
			wrapperLayout.setOrientation(LinearLayout.VERTICAL);
			wrapperLayout.setLayoutParams(FULL_LAYOUT_PARAMS);

			BackgroundDrawable backgroundDrawable = new BackgroundDrawable(
					subMain, bitmap, style);
			// color is read here only when style equals entry 4806, so it must be non-null in that
			// case.
			if (StringTable.get(4806).equals(style)) {
				wrapperLayout.setBackgroundColor(Color.rgb(color.getRed(), color.getGreen(),
						color.getBlue()));
			}

			subMain.setBackground(backgroundDrawable);

			scrollView.setBackgroundColor(Color.TRANSPARENT);
			scrollView.setScrollbarFadingEnabled(true);
			subMain.addView(scrollView);
			wrapperLayout.addView(subMain);
			// Replaces the layout built above. That first one is returned only when there is no
			// image and color is null, and it is then never added to body.
			layoutMain = createInnerLayout(ctx);
			layoutMain.setBackgroundColor(Color.TRANSPARENT);
			scrollView.addView(layoutMain);
			body.addView(wrapperLayout);
		} else {
			if (color != null) {
				scrollView.setBackgroundColor(Color.rgb(color.getRed(), color.getGreen(),
						color.getBlue()));
				// Unlike the image branch, scrollbars here do not fade out.
				scrollView.setScrollbarFadingEnabled(false);
				layoutMain = createInnerLayout(ctx);
				scrollView.addView(layoutMain);
				applyBackground(color, layoutMain);
				body.addView(scrollView);
			}
		}

		// With isViewPager the second setGravity replaces the first, so the page fills vertically
		// instead of centering.
		if (centered) {
			layoutMain.setGravity(Gravity.CENTER_VERTICAL);
			if (isViewPager) {
				layoutMain.setGravity(Gravity.FILL_VERTICAL);
			}
		}
		return layoutMain;
	}

	/**
	 * Création d'un second layout qui sera insérer dans l'autre
	 * 
	 * @param ctx Canvas où se fait le dessin
	 * @return Layout voulu
	 */
	private static LinearLayout createInnerLayout(Context ctx) {
		LinearLayout innerLayout = new LinearLayout(ctx);
		innerLayout.setOrientation(LinearLayout.VERTICAL);
		innerLayout.setBackgroundColor(Color.TRANSPARENT);
		innerLayout.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
		ViewStyler.setPadding(innerLayout, CONTENT_PADDING);
		innerLayout.setLayoutParams(CONTENT_LAYOUT_PARAMS);
		innerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		return innerLayout;
	}

	/**
	 * Applique un background au layout voulu donné par la variable color
	 * 
	 * @param color Background à appliquer
	 * @param layout Layout voulu
	 */
	public static void applyBackground(RgbColor color, ViewGroup layout) {
		layout.setBackgroundColor(Color.rgb(color.getRed(), color.getGreen(), color.getBlue()));
	}

	/**
	 * Attribut à une barre progression selon le choix du client
	 * 
	 * @param nativeBar Barre native
	 * @param progressData Progress à suivre
	 * @param container Layout conteneur
	 * @param max Valeur maximale de la barre de progression
	 * @param withProgress Selon le choix, on récupère ou non l'objet de la barre 
	 * @param progressViews Liste des objets de la barre dont on voudra le style par la suite
	 */
	@SuppressLint("NewApi")
	public static void setupProgressBar(ProgressBar nativeBar,
			ProgressData progressData, LinearLayout container, int max,
			boolean withProgress, ArrayList<View> progressViews) {
		// Wraps the bar and its optional label. This wrapper, not nativeBar, is what goes into
		// progressViews.
		LinearLayout layout = new LinearLayout(DPMobileApplication.getCurrentActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(FULL_LAYOUT_PARAMS);
		nativeBar.setMax(max);

		String colorString = toHexColor(progressData.getColor().getRed(), progressData
				.getColor().getGreen(), progressData.getColor().getBlue());

		// Eight values: an x and a y radius for each of the four corners.
		float[] radii = { 5, 5, 5, 5, 5, 5, 5, 5 };

		ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii,
				null, null));
		background.getPaint().setColor(Color.parseColor(colorString));

		// Clipping from the left makes the visible width of the rounded shape follow progress
		// relative to max.
		ClipDrawable progress = new ClipDrawable(background, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		nativeBar.setProgressDrawable(progress);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
			nativeBar
					.setBackground(DPMobileApplication
							.getCurrentActivity()
							.getResources()
							.getDrawable(
									android.R.drawable.progress_horizontal));
		} else {
			nativeBar.setBackground(DPMobileApplication.getCurrentActivity().getResources()
					.getDrawable(android.R.drawable.progress_horizontal, null));
		}
		nativeBar.setId(R.id.progress_bar);
		layout.addView(nativeBar);

		// progressData.getLabel() must be non-null. The label view is added only when its text is
		// non-empty.
		if (!CryptoUtil.isNullOrEmpty(progressData.getLabel().getText())) {
			TextView view = LayoutBuilder.createLabel(
					DPMobileApplication.getCurrentActivity(), progressData.getLabel().getText(),
					progressData.getLabel().getPattern(), null);
			layout.addView(view);

			ViewIdMapper.setLabelId(view, progressData.getLabelId());
		}

		container.addView(layout);
		// progressViews is used only here, so it may be null when withProgress is false.
		if (withProgress) {
			progressViews.add(layout);
		}
	}

	/**
	 * Charge l'image donnée par le paramètre imageName dans un BitmapDrawable
	 * 
	 * @param imageName Nom de l'image
	 * @return BitmapDrawable créé
	 * @throws ControllerException Lever d'une exception el cas d'erreur
	 */
	public static BitmapDrawable loadBitmap(String imageName)
			throws ControllerException {
		InputStream is = null;
		String message = StringTable.get(4807);

		try {
			is = DPMobileApplication.getAssetManager().open(
					StringTable.get(4808) + imageName);
			// BitmapDrawable decodes the stream in its constructor, so the stream is no longer
			// needed when finally closes it.
			return new BitmapDrawable(DPMobileApplication.getCurrentActivity().getResources(), is);
		} catch (IOException e) {
			throw new ControllerException(StringTable.get(4809) + imageName, e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// Because it is thrown from finally, this exception replaces whatever the try
					// block returned or threw.
					throw new ControllerException(message, e);
				}
			}
		}
	}

	/**
	 * Retourne une valeur selon la densité en dpi de l'objet passé en paramètre
	 * 
	 * @param metrics DisplayMetrics dont on voudra la densité
	 * @return Valeur associée à la densité
	 */
	public static int densityBucket(DisplayMetrics metrics) {
		// Upper bounds are inclusive. For example, 160 gives 40, 161 gives 100, 420 gives 300, and
		// anything above 480 gives 600.
		int densityDPI = metrics.densityDpi;
		int dpi;
		if (densityDPI <= DisplayMetrics.DENSITY_LOW) {
			dpi = 25;
		} else {
			if (densityDPI <= DisplayMetrics.DENSITY_MEDIUM) {
				dpi = 40;
			} else {
				if (densityDPI <= DisplayMetrics.DENSITY_HIGH) {
					dpi = 100;
				} else {
					if (densityDPI <= DisplayMetrics.DENSITY_XHIGH) {
						dpi = 150;
					} else {
						if (densityDPI <= DisplayMetrics.DENSITY_XXHIGH) {
							dpi = 300;
						} else {
							dpi = 600;
						}
					}
				}
			}
		}
		return dpi;
	}

	/**
	 * Conversion de la densité de l'objet View de l'application en un autre en PX
	 * 
	 * @param dp
	 *            Densité de départ
	 * @return Densité en PX
	 */
	public static int dpToPx(int dp) {
		// Scales by DPMobileApplication.getDensityDpi() / 100, then adds 0.5 before truncating, which rounds
		// half up for non-negative results. Example: if getDensityDpi() returns 150, dp 7 gives 10.5 + 0.5 =
		// 11.
		return (int) (dp * ((double) DPMobileApplication.getDensityDpi() / 100) + 0.5);
	}
}
