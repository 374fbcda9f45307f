package app.model;

import strings.StringTable;

/**
 * Un profil a les mêmes caractéristiques qu'un appareil,
 * mais possède en plus une section d'autorisation
 *
 */
public class ProfileSection extends Device {

	/** Indique la section d'autorisation associée */
	private AuthSection authSection = new AuthSection();

	/** Constructeur par défaut */
	public ProfileSection() {
		super(StringTable.get(156));
	}

	/**
	 * Récupère la section d'autorisation associée au profil
	 * @return La section réclamée
	 */
	public AuthSection getAuthSection() {
		// Each profile builds its own AuthSection when constructed. This returns that same
		// instance every time.
		return authSection;
	}
}
