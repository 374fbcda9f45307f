package app.model;

/**
 * Liste de choix d'une section de sécurité
 *
 */
public class ChoiceList {

	/** Identifiant de la section affichée */
	private int sectionId = 0;

	public int getSectionId() {
		return sectionId;
	}
}
