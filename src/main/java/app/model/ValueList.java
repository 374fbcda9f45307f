package app.model;

/**
 * Liste de valeurs d'une section d'authentification
 *
 */
public class ValueList {

	/** Identifiant de la section affichée */
	private int sectionId = 0;

	/** Indique si une valeur facultative est demandée */
	private boolean optional = false;

	/** Indique si plusieurs valeurs sont demandées */
	private boolean multi = false;

	public int getSectionId() {
		return sectionId;
	}

	public boolean isOptional() {
		return optional;
	}

	public boolean isMulti() {
		return multi;
	}
}
