package app.model;

/**
 * Options d'affichage de la valeur d'une section d'affichage
 *
 */
public class ItemSet {

	/** Identifiant de la section affichée */
	private int sectionId = 0;

	/** Indique si la valeur est encadrée */
	private boolean visible = false;

	/** Indique si la valeur est masquée */
	private boolean masked = false;

	/** Masque appliqué à la valeur */
	private String suffix = null;

	public int getSectionId() {
		return sectionId;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isMasked() {
		return masked;
	}

	public String getSuffix() {
		return suffix;
	}
}
