package app.model;

/**
 * Détails d'une section de rapport
 *
 */
public class DetailSet {

	/** Indique si le message du serveur peut être montré */
	private boolean usable = false;

	public boolean isUsable() {
		return usable;
	}
}
