package app.model;

/**
 * Liste d'options d'une section d'authentification
 *
 */
public class OptionList {

	/** Identifiant de la section affichée */
	private int sectionId = 0;

	/** Indique si une option peut être choisie */
	private boolean selectable = false;

	/** Indique si plusieurs options peuvent être choisies */
	private boolean multiSelect = false;

	/** Indique si un choix est obligatoire */
	private boolean requiredChoice = false;

	public int getSectionId() {
		return sectionId;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public boolean isRequiredChoice() {
		return requiredChoice;
	}
}
