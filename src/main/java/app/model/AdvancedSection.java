package app.model;

import strings.StringTable;

/**
 * Section avancée
 *
 */
public class AdvancedSection extends Device {

	/** Référence de la section de sécurité associée aux appareils */
	private SecuritySection securitySection = new SecuritySection();

	/** Référence de la section d'affichage associée aux appareils */
	private DisplaySection displaySection = new DisplaySection();

	/** Constructeur */
	public AdvancedSection() {
		// Field initializers run after super returns, so each instance owns a freshly registered
		// SecuritySection and DisplaySection.
		super(StringTable.get(80));
	}

	/** 
	 * @return L'instance de DisplaySection associée
	 */
	public DisplaySection getDisplaySection() {
		return displaySection;
	}

	/** 
	 * @return L'instance de SecuritySection associée
	 */
	public SecuritySection getSecuritySection() {
		return securitySection;
	}
}
