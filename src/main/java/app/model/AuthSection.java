package app.model;

import strings.StringTable;

import registry.ComponentRegistry;

/**
 * Section d'une d'authentification
 *
 */
public class AuthSection extends ComponentRegistry {

	/** Statut de la section. Par défaut, elle est désactivée */
	private boolean enabled = false;

	/** Indication de la section si elle sera cachée. Par défaut, elle ne l'est pas */
	private boolean hidden = false;

	/** Accès de la section. Par défaut, elle n'est pas modifiable */
	private boolean readOnly = false;

	/** Liste des valeurs associées à cette section */
	private ValueList valueList = new ValueList();

	/** Liste des options associées à cette section */
	private OptionList optionList = new OptionList();

	/** Constructeur par défaut */
	public AuthSection() {
		// Type and name both come from entry 2885. Every registration below runs for each new
		// AuthSection, including the one each ProfileSection creates.
		super(StringTable.get(2885), StringTable.get(2885));

		// This provider uses the same entry for its first two arguments. The following calls pass
		// a higher-numbered entry first, so keep each call's argument order as written.
		addProvider(StringTable.get(2886), StringTable.get(2886),
				StringTable.get(2887));

		addProvider(StringTable.get(2890), StringTable.get(2888),
				StringTable.get(2889));

		addProvider(StringTable.get(2893), StringTable.get(2891),
				StringTable.get(2892));

		addProvider(StringTable.get(2896), StringTable.get(2894),
				StringTable.get(2895));

		addProvider(StringTable.get(2899), StringTable.get(2897),
				StringTable.get(2898));

		addProvider(StringTable.get(2902), StringTable.get(2900),
				StringTable.get(2901));

		addFactory(StringTable.get(2903), StringTable.get(2904));
		addFactory(StringTable.get(2905), StringTable.get(2906));
		addFactory(StringTable.get(2907), StringTable.get(2908));

		// Format keys pair with their own values, except 2935 and 2937, which both use 2936.
		addFormat(StringTable.get(2909), StringTable.get(2910));
		addFormat(StringTable.get(2911), StringTable.get(2912));
		addFormat(StringTable.get(2913), StringTable.get(2914));
		addFormat(StringTable.get(2915), StringTable.get(2916));
		addFormat(StringTable.get(2917), StringTable.get(2918));
		addFormat(StringTable.get(2919), StringTable.get(2920));
		addFormat(StringTable.get(2921), StringTable.get(2922));
		addFormat(StringTable.get(2923), StringTable.get(2924));
		addFormat(StringTable.get(2925), StringTable.get(2926));
		addFormat(StringTable.get(2927), StringTable.get(2928));
		addFormat(StringTable.get(2929), StringTable.get(2930));
		addFormat(StringTable.get(2931), StringTable.get(2932));
		addFormat(StringTable.get(2933), StringTable.get(2934));
		addFormat(StringTable.get(2935), StringTable.get(2936));
		addFormat(StringTable.get(2937), StringTable.get(2936));
		addFormat(StringTable.get(2938), StringTable.get(2939));
		addFormat(StringTable.get(2940), StringTable.get(2941));
		addFormat(StringTable.get(2942), StringTable.get(2943));
		addFormat(StringTable.get(2944), StringTable.get(2945));
		addFormat(StringTable.get(2946), StringTable.get(2947));
		addFormat(StringTable.get(2948), StringTable.get(2949));
		addFormat(StringTable.get(2950), StringTable.get(2951));
		addFormat(StringTable.get(2952), StringTable.get(2953));
		addFormat(StringTable.get(2954), StringTable.get(2955));
		addFormat(StringTable.get(2925), StringTable.get(2926));
		addFormat(StringTable.get(2927), StringTable.get(2928));
		addFormat(StringTable.get(2929), StringTable.get(2930));
		addFormat(StringTable.get(2956), StringTable.get(2957));
		addFormat(StringTable.get(2958), StringTable.get(2959));
	}

	/**
	 * Méthode pour indiquer si la section sera cachée
	 * @param hidden Valeur à donner
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Méthode pour indiquer si la section sera accessible en lecture seule
	 * @param readOnly Valeur à donner
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Récupère la liste des options associées à cette section
	 * @return L'instance de OptionList associée
	 */
	public OptionList getOptionList() {
		// Returns the section's own list, never reassigned, so changes made by callers are kept by
		// the section.
		return optionList;
	}

	/**
	 * Récupère la liste de valeurs associées à cette section
	 * @return L'instance de ValueList associée
	 */
	public ValueList getValueList() {
		// Same rule as the option list: the live instance is returned, not a copy.
		return valueList;
	}

	/**
	 * Récupère l'état de la section
	 * @return sa valeur
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Récupère si la section est cachée
	 * @return sa valeur
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Récupère si la section est en lecture seule
	 * @return sa valeur
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Donne un status à la section
	 * @param enabled sa valeur
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
