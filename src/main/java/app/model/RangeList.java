package app.model;

/**
 * Liste d'intervalles d'une section de sécurité
 *
 */
public class RangeList {

	/** Identifiant de la section affichée */
	private int sectionId = 0;

	public int getSectionId() {
		return sectionId;
	}
}
