package app.model;

import settings.Options;

/**
 * Noeuds d'une section d'affichage : la requête envoyée pour cette section
 *
 */
public class SectionNodes {

	/** Options de la requête */
	private Options options = new Options();

	public Options getOptions() {
		return options;
	}
}
