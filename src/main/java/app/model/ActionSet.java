package app.model;

/**
 * Options d'affichage des valeurs d'une section de rapport
 *
 */
public class ActionSet {

	/** Indique si les valeurs sont encadrées */
	private boolean visible = false;

	/** Indique si la première valeur est masquée */
	private boolean masked = false;

	/** Masque appliqué à la première valeur */
	private String suffix = null;

	/** Indique si la seconde valeur est masquée */
	private boolean maskedAlt = false;

	/** Masque appliqué à la seconde valeur */
	private String suffixAlt = null;

	/** Indique si la ligne du numéro masqué est montrée */
	private boolean secondaryLabel = false;

	public boolean isVisible() {
		return visible;
	}

	public boolean isMasked() {
		return masked;
	}

	public String getSuffix() {
		return suffix;
	}

	public boolean isMaskedAlt() {
		return maskedAlt;
	}

	public String getSuffixAlt() {
		return suffixAlt;
	}

	public boolean hasSecondaryLabel() {
		return secondaryLabel;
	}
}
