package app.model;

import strings.StringTable;

import registry.ComponentRegistry;

/**
 * Section de sécurité
 *
 */
public class SecuritySection extends ComponentRegistry {

	/** Statut de la section. Par défaut il est désactivé */
	private boolean enabled = false;

	/** Indication de la section si elle sera cachée. Par défaut, elle ne l'est pas */
	private boolean hidden = false;

	/** Accès de la section. Par défaut, elle n'est pas modifiable */
	private boolean readOnly = false;

	/** Liste des choix associées à cette section */
	private ChoiceList choiceList = new ChoiceList();

	/** Liste des intervalles associées à cette section */
	private RangeList rangeList = new RangeList();

	/** Constructeur par défaut */
	public SecuritySection() {
		// Two-argument registry constructor with entries 13 and 14. Everything below runs for each
		// instance, including the one every AdvancedSection creates.
		super(StringTable.get(13), StringTable.get(14));

		// This provider uses entry 15 for both of its first two arguments. The next two pass the
		// higher-numbered entry first.
		addProvider(StringTable.get(15), StringTable.get(15),
				StringTable.get(16));

		addProvider(StringTable.get(19), StringTable.get(17),
				StringTable.get(18));

		addProvider(StringTable.get(22), StringTable.get(20),
				StringTable.get(21));

		addFactory(StringTable.get(23), StringTable.get(24));
		addFactory(StringTable.get(25), StringTable.get(26));
		// 27 and 29 share factory value 28.
		addFactory(StringTable.get(27), StringTable.get(28));
		addFactory(StringTable.get(29), StringTable.get(28));
		addFactory(StringTable.get(30), StringTable.get(31));
		addFactory(StringTable.get(32), StringTable.get(33));
		addFactory(StringTable.get(34), StringTable.get(35));

		// Only 36 maps to a different entry. The other parsers use one entry as both key and
		// value.
		addParser(StringTable.get(36), StringTable.get(37));
		addParser(StringTable.get(38), StringTable.get(38));
		addParser(StringTable.get(39), StringTable.get(39));
		addParser(StringTable.get(40), StringTable.get(40));
		addParser(StringTable.get(41), StringTable.get(41));
		addParser(StringTable.get(42), StringTable.get(42));
		addParser(StringTable.get(43), StringTable.get(43));

		addFormat(StringTable.get(44), StringTable.get(45));
		addFormat(StringTable.get(46), StringTable.get(47));
		addFormat(StringTable.get(48), StringTable.get(49));
		addFormat(StringTable.get(50), StringTable.get(51));
		addFormat(StringTable.get(52), StringTable.get(53));
		addFormat(StringTable.get(54), StringTable.get(55));
		addFormat(StringTable.get(56), StringTable.get(57));
		addFormat(StringTable.get(58), StringTable.get(59));
		// 60 and 62 share format value 61.
		addFormat(StringTable.get(60), StringTable.get(61));
		addFormat(StringTable.get(62), StringTable.get(61));
		addFormat(StringTable.get(63), StringTable.get(64));
		addFormat(StringTable.get(65), StringTable.get(66));
		addFormat(StringTable.get(67), StringTable.get(68));
	}

	/**
	 * Indique si la section est cachée
	 * @param hidden vrai si la section est cachée
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Indique si la section est accessible en lecture seule
	 * @param readOnly vrai si la section est en lecture seule
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Récupère la liste des choix associés à la section
	 * @return L'instance de ChoiceList associée
	 */
	public ChoiceList getChoiceList() {
		// Returns the live list, never reassigned, so changes made by callers stay with the
		// section.
		return choiceList;
	}

	/**
	 * Récupère la liste des intervalles associés à la section
	 * @return L'instance de RangeList associée
	 */
	public RangeList getRangeList() {
		return rangeList;
	}

	/**
	 * Récupère le statut de la section
	 * @return sa valeur
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Récupère le statut pour savoir si la section est cachée
	 * @return sa valeur
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Récupère le statut pour savoir si la section est en lecture seule
	 * @return sa valeur
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Mets le statut d'une section
	 * @param enabled Statut à donner
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
